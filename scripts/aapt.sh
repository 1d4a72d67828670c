#!/bin/sh
# Unpacks the AARs and the pull-to-refresh apklib that Maven copied into target/, runs Debian's
# aapt once over the app's and the libraries' resources (R classes and the resource apk), puts the
# libraries' classes on the class paths and writes Robolectric's test_config.properties.
# Usage (from the project folder): sh scripts/aapt.sh <jar tool> <framework-res.apk>
set -e
JAR="$1"
FRAMEWORK="$2"
T="$PWD/target"
RES="-S $PWD/src/main/res"
PACKAGES=""
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # unpack <aar> <folder for its classes>
    name=$(basename "$1" .aar)
    dir="$T/aar-unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$1")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$2" && "$JAR" xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PACKAGES="$PACKAGES:$pkg"
    fi
}

for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

APKLIB="$T/apklib-unpacked"
rm -rf "$APKLIB" && mkdir -p "$APKLIB"
(cd "$APKLIB" && "$JAR" xf "$T"/apklib/library.apklib)
# these two use android.util.FloatMath, gone since API 23, and nothing here uses them
rm -f "$APKLIB/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java" \
      "$APKLIB/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java"
RES="$RES -S $APKLIB/res"
PACKAGES="$PACKAGES:com.handmark.pulltorefresh.library"

aapt package -f -m --auto-add-overlay -M "$PWD/src/main/AndroidManifest.xml" $RES \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "${PACKAGES#:}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ie.evtenia.rpa.luas
PROPS
