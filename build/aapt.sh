#!/usr/bin/env bash
# Packages src/main/res (and the pull-to-refresh library's res, and src/main/assets) with Debian's aapt into the
# resource apk Robolectric loads, with the ids of src/main/java/com/peltavex/swifi/R.java.
# Usage: build/aapt.sh TARGET_DIR PTR_RES_DIR FRAMEWORK_RES_APK
set -euo pipefail
out=$1; ptr_res=$2; framework=$3
res=$out/res-app
rm -rf "$res" "$out/aapt" "$out/aapt-r"
mkdir -p "$res/values" "$out/aapt/com/android/tools" "$out/aapt-r" "$out/generated-sources/aapt"
[ -d src/main/res ] && cp -r src/main/res/. "$res/"
java build/ResIds.java src/main/java/com/peltavex/swifi/R.java "$res/values" "$res" "$ptr_res"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" -S "$ptr_res" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$framework" -F "$out/aapt/resources.ap_" -J "$out/aapt-r" \
  --extra-packages com.handmark.pulltorefresh.library
rm -rf "$out/generated-sources/aapt/com"
mkdir -p "$out/generated-sources/aapt/com/handmark/pulltorefresh/library"
cp "$(grep -rl "^package com.handmark.pulltorefresh.library;" "$out/aapt-r")" "$out/generated-sources/aapt/com/handmark/pulltorefresh/library/"
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$out/aapt/resources.ap_"
  echo "android_custom_package=com.peltavex.swifi"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$out/aapt/com/android/tools/test_config.properties"
