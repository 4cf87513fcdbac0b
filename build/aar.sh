#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes), and
# links the app's and the AARs' resources with Debian's aapt: R sources and the resource apk
# that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
target="$1"; framework="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
if [ ! -f "$target/aar/.unzipped" ]; then
  for aar in "$target"/aar/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
  for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  touch "$target/aar/.unzipped"
fi
args=(-S "$base/src/main/res"); packages=()
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets and the tests' assets, merged: the resource apk serves only the tests.
rm -rf "$target/merged-assets"; mkdir -p "$target/merged-assets"
for dir in "$base/src/main/assets" "$base/src/test/assets"; do
  if [ -d "$dir" ]; then cp -r "$dir"/. "$target/merged-assets"; fi
done
assets=(-A "$target/merged-assets")
aapt package -f -m --auto-add-overlay --non-constant-id ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/merged-assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ss.android.ugc.aweme.bullet_lite
PROPS
