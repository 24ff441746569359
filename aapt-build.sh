#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources). Needs Debian's aapt + android-framework-res.
# In: target/aar/{main,test}/*.aar (maven-dependency-plugin copy-dependencies).
# Out: AAR classes in target/classes (main) / target/test-classes (test),
#      target/generated-sources/r/**/R.java (app + every AAR with a non-empty R.txt), target/app.ap_.
set -eu
T=target; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
S="-S src/main/res"; PKGS=""
for scope in main test; do
  [ $scope = main ] && dest=$T/classes || dest=$T/test-classes
  mkdir -p $dest
  for f in $T/aar/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$scope/$(basename "$f" .aar); rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && S="$S -S $d/res"
    [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  done
done
PKGS=$(echo "$PKGS" | tr ':' '\n' | sed '/^$/d' | sort -u | paste -sd:)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -M src/main/AndroidManifest.xml $S \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/app.ap_
