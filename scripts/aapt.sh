#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, resources beside them) and runs Debian's aapt once,
# making R for the app and every library package and the resource apk that Robolectric loads.
# Usage: aapt.sh <':'-separated AAR paths> <target dir>
set -euo pipefail
aars="$1"; target="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
work="$target/aars"; gen="$target/generated-sources/r"; classes="$target/classes"
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$classes"
res_args=(); packages=()
IFS=':' read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  [ -f "$aar" ] || continue
  dir="$work/$(basename "$aar" .aar)"
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 knows neither android:lStar (API 31) nor <id name="x"/> in values files.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's|<attr name="android:lStar"/>||g' -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=':'; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    -A "$base/src/main/assets" -F "$target/app.apk" --extra-packages "$extra" 2>&1); then
  echo "$out" >&2; exit 1
fi
# Styleables that name android:lStar keep an index field under that name.
grep -rl 'ColorStateListItem_lStar' "$gen" | while read -r r; do
  sed -i 's|\(public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9x]*\);\)|\1 public static final int ColorStateListItem_android_lStar=\3;|' "$r"
done
