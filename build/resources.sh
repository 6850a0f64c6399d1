#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $T/aars, makes R and the resource apk with Debian's aapt,
# and tells Robolectric where they are.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-libs" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for a in "$T"/aars/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$a" -d "$d"
    fi
    out="$T/classes"
    case "$a" in *androidx.test*) out="$T/test-libs" ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${extra[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=net.bravilix.witness
PROPS
