#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars) and runs Debian's aapt over the app's and
# the libraries' resources: R classes go to target/generated-sources/r, the resource package that
# Robolectric reads to target/resources.ap_. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    # support-compat is there for hellocharts' classes only; its resources clash with androidx core's
    case "$aar" in */support-compat-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" "${extra[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
