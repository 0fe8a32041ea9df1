#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, compiles the app's resources with theirs by Debian's aapt
# into the R classes and the resource APK that Robolectric reads, and puts the AARs' classes on
# the class path. Called by the build with the target folder.
set -euo pipefail
target=$(cd "$1" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  [ -f "$file" ] || continue
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  if [ -d "$aar/res" ]; then
    # aapt 10 rejects <id name=.../> in values files: rewrite this copy as <item type="id" .../>.
    { grep -rlZ "<id name=" "$aar/res" || true; } | xargs -0 -r sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g'
    res+=(-S "$aar/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  classes="$target/classes"
  case "$aar" in "$target"/aar-test/*) classes="$target/test-classes" ;; esac
  mkdir -p "$classes"
  if [ -f "$aar/classes.jar" ]; then (cd "$classes" && jar xf "$aar/classes.jar" && rm -rf META-INF); fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" --custom-package com.selsalin.nextbus.lib --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
