#!/bin/bash
# Runs in target/ at generate-sources: unpacks the library AARs that Maven copied to aar/main and
# aar/test, puts their classes on the class paths, then makes R and the resources apk with aapt.
# Arguments: the project folder and Android's framework-res.apk.
set -e
base=$1 framework=$2
mkdir -p classes test-classes gen
for aar in aar/*/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  out=classes; case $aar in aar/test/*) out=test-classes;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
  done
done
res=(); for dir in aar/main/*/; do [ -d "$dir/res" ] && res+=(-S "$dir/res"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$base/stubs/res" "${res[@]}" -I "$framework" -J gen -F resources.ap_ \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.preference:android.support.v7.recyclerview:com.afollestad.materialdialogs:com.afollestad.materialdialogs.commons:me.zhanghai.android.materialprogressbar:net.xpece.android.support.preference
