#!/usr/bin/env bash
# Unpacks the AARs and the apklib that maven-dependency-plugin copied, puts their classes on the
# compile and test class paths, and runs Debian's aapt for R and the resources package (.ap_).
# Arguments: libs dir, generated R dir, .ap_ path, classes dir, test-classes dir.
set -euo pipefail
libs=$1 gen=$2 apk=$3 classes=$4 test_classes=$5
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$gen" "$classes" "$test_classes"
res_dirs=() asset_dirs=() packages=()
for scope in compile test; do
  [ -d "$libs/$scope" ] || continue
  out=$classes
  [ "$scope" = test ] && out=$test_classes
  for archive in "$libs/$scope"/*.aar "$libs/$scope"/*.apklib; do
    [ -f "$archive" ] || continue
    dir=${archive%.*}
    if [ ! -d "$dir" ] || [ "$archive" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$archive" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # The apklib's bundled libs/ hold an old support-v4 that clashes with 28.0.0.
      # Exit code 11 is an empty jar (support-v4 only gathers the others).
      if [ -f "$jar" ] && [ "${archive##*.}" = aar ]; then
        unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
      fi
    done
    [ "$scope" = compile ] || continue
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_dirs+=(-A "$dir/assets")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
  done
done

# IcsLinearLayout's private hasDividerBeforeChildAt clashes with the protected method of that name
# in API 29+; a new name keeps its behaviour.
ics=$(find "$libs/compile" -name IcsLinearLayout.java 2>/dev/null | head -n 1)
[ -n "$ics" ] && sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$ics"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" -J "$gen" \
  --extra-packages "$extra" \
  -A "$top/src/main/assets" "${asset_dirs[@]}" \
  -S "$top/src/main/res" "${res_dirs[@]}" \
  -F "$apk"
