#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aars, putting its classes.jar
#     (and libs/*.jar) into target/classes, or target/test-classes for test-only AARs;
#  2. builds the resource apk and the library packages' R classes with Debian's aapt;
#  3. writes Robolectric's test_config.properties.
# Usage: scripts/android-resources.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
rdir=$target/generated-sources/r
assets=$target/android-assets
mkdir -p "$work" "$target/classes" "$target/test-classes" "$rdir" "$assets"

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

res_args=()
packages=()
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$target/test-classes
  [ -f "$target/aars/main/$name.aar" ] && dest=$target/classes
  dir=$work/$name
  if [ ! -f "$dir/.unzipped" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # Debian's aapt (Android 10) reads neither aapt2's <id name="x"/> shorthand nor API 31's lStar.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e '/android:lStar/d' {} +
    fi
    touch "$dir/.unzipped"
  fi
  # The mark lives in the destination, so a clean build unpacks the classes again.
  mark=$dest/.aar-$name
  if [ ! -f "$mark" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    touch "$mark"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "id.motions.player" ] && packages+=("$pkg")
done

# API 31's android:dataExtractionRules is unknown to the API 29 framework-res that aapt links
# against; aapt gets the manifest without it, Robolectric reads the whole one.
mkdir -p "$target/aapt"
sed '/android:dataExtractionRules/d' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$target/aapt/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -A "$assets" -J "$rdir" -F "$target/resources.ap_" \
  --extra-packages "$extra"
# The two committed R classes are compiled from src/main/java.
rm -f "$rdir/id/motions/player/R.java" "$rdir/coil/base/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=id.motions.player
PROPS
