#!/usr/bin/env bash
# Puts the AAR classes on the class path and makes R and the resource package with Debian's aapt.
# Usage: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" || [ $? -eq 11 ]; fi
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res=$target/aar-res/$name
    if [ ! -d "$res" ]; then
      cp -r "$dir/res" "$res"
      # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
      find "$res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    fi
    res_args+=(-S "$res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" --extra-packages "$extra" -I "$framework" -F "$target/pellatec-vpn.ap_"
