#!/usr/bin/env bash
# Makes R.java (for com.privetra.fui, the other project packages that use R, and every AAR's package)
# and the merged resources apk that Robolectric reads, with Debian's aapt; then puts every AAR's
# classes (classes.jar and libs/*.jar) into the class folder, as Maven puts no AAR on a class path.
# Usage: aapt.sh <unpacked AAR folder> <R.java output folder> <resources apk> <class folder>
set -euo pipefail
aars=$(cd "$1" && pwd) gen=$2 apk=$3 classes=$4
root=$(cd "$(dirname "$0")/.." && pwd)
# the project's own packages whose classes use an R of their own package (not the hand-written five)
pkgs=com.privetra.common:com.privetra.common.toast2:com.privetra.net:com.privetra.account:com.privetra.activity
pkgs=$pkgs:com.privetra.days:com.privetra.stamp:com.privetra.rxpermission:com.privetra.share:com.privetra.gravitytag
pkgs=$pkgs:com.privetra.w.catloading:com.privetra.w.input:com.privetra.w.round
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/AndroidManifest.xml" ] && [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar"); }
done
libs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  libs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libs[@]}" \
  "${assets[@]}" --custom-package com.privetra.fui --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
mkdir -p "$classes"
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$jar" ] && [ "$jar" != "$aars/monitor/classes.jar" ] || continue
  (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
done
