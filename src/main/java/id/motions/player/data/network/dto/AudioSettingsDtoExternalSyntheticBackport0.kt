package id.motions.player.data.network.dto
