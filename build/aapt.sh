#!/bin/bash
# Puts the classes of each AAR on the class path (target/classes, or target/test-classes for the
# test ones) and links the app's resources with Debian's aapt into R classes and a resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x
RES=(); PKGS="my.card.lib:my.card.lib.lite"
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    [ -e "$aar" ] || continue
    case "$aar" in $T/aar/test/*) [ -e "$T/aar/main/$(basename "$aar")" ] && continue ;; esac
    x=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    case "$aar" in $T/aar/main/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$x/res" ] || [ -s "$x/R.txt" ]; then
        [ -d "$x/res" ] && RES+=(-S "$x/res")
        pkg=$(grep -o -m1 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d\" -f2)
        PKGS="$PKGS:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=school.app.star
PROPS
