#!/usr/bin/env bash
# Build step: unpacks the support library's AARs onto the class path and makes R with Debian's aapt.
#   $1 the build directory (holds aars/ from maven-dependency-plugin), $2 framework-res.apk
set -euo pipefail
build=$(mkdir -p "$1" && cd "$1" && pwd) framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/aar" "$build/classes" "$build/test-classes" "$build/generated-sources/r"
res=()
for aar in $(cd "$build/aars" && find . -name '*.aar' | sort); do
    dir=$build/aar/$(dirname "${aar#./}" | tr / _)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$build/aars/$aar")
        # androidx.test's classes (Robolectric's) belong to the tests only
        case $aar in ./androidx/test/*) out=$build/test-classes ;; *) out=$build/classes ;; esac
        [ ! -f "$dir/classes.jar" ] || (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    case $aar in *recyclerview-v7*|*coordinatorlayout*|*support-compat*) res+=(-S "$dir/res") ;; esac
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    --extra-packages android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.apk"
