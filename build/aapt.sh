#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in
# target/classes, and makes R (com.ws.bankgz, com.ws.app.notarization and each AAR's package)
# and target/resources.ap_ with Debian's aapt.
set -e
T=target
mkdir -p $T/aars $T/classes $T/generated-sources/r
S_ARGS=(-S src/main/res)
PKGS=com.ws.app.notarization
for aar in $T/aar/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        # exit code 11: the jar holds nothing but META-INF
        if [ -f "$d/classes.jar" ]; then
            unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
        fi
    fi
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
        S_ARGS+=(-S "$d/res")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$PKGS"
