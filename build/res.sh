#!/usr/bin/env bash
# Resource and class-path step of the Maven build (maven-antrun-plugin, generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aars, puts their classes on the
# compile (main) and test class paths (the test AARs' classes apart, in <target>/test-aar-classes,
# so that surefire does not scan them for tests), and runs Debian's aapt over src/main/res and every
# AAR's res: R sources into <target>/generated-sources/r, the resource package into
# <target>/resources.ap_.
set -euo pipefail
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aars/unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

res_args=()
for kind in main test; do
    dest="$target/classes"
    [ "$kind" = test ] && dest="$target/test-aar-classes"
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
            for jar in "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
            done
        fi
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
    done
done

extra=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview
extra=$extra:android.support.compat:android.support.mediacompat:android.support.transition
extra=$extra:android.support.coreui:android.support.coreutils:android.support.fragment
extra=$extra:com.android.common

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra" \
    -S src/main/res "${res_args[@]}" "${assets[@]}"
