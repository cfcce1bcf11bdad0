package id.motions.player.data.local.entity
