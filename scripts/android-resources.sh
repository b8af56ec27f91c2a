#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied the AARs to target/aars.
# Unpacks each AAR, puts its classes on the class path (main AARs into target/classes, test-only
# ones into target/test-classes), then has Debian's aapt make R for the app and every library
# package and the resource package target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=() pkgs=()
unpack() { # $1: folder of copied AARs, $2: classes folder, $3: "res" to link its resources
  while IFS= read -r aar; do
    d=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" "$2"
      unzip -qo "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qn "$jar" -d "$2"
      done
    fi
    # The old support library is there for its classes alone (Glide 3 looks for its
    # FragmentActivity); its resources clash with androidx's.
    case $(basename "$aar") in com.android.support.*|android.arch.*) continue ;; esac
    if [ "$3" = res ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$1" -name '*.aar' | sort)
}
unpack $t/aars/main $t/classes res
[ -d $t/aars/test ] && unpack $t/aars/test $t/test-classes none
mkdir -p $t/generated-sources/r
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
