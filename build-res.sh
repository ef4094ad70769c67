#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
# Usage: build-res.sh <project.basedir> <project.build.directory> <app package> [<extra:packages>]
#  1. unpacks the .aar files that maven-dependency-plugin copied to target/aar/{main,all}
#  2. classes.jar (+ libs/*.jar) of app aars -> target/classes; of test-only aars -> target/test-classes
#  3. rewrites aar resources that Debian's aapt v1 (framework-res.apk = API 29) cannot read
#  4. aapt: target/res.apk + R.java for the app and for the extra packages that read the same resources;
#     R.java for every aar package with a non-empty R.txt
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; EXTRA=${4:-}
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-21}; TARGET_SDK=${TARGET_SDK:-35}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null; then
  echo "build-res.sh: needs aapt, unzip and $FW: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
EXP=$OUT/aar/exploded GEN=$OUT/generated-sources/r
rm -rf "$EXP" "$GEN"; mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/test-classes"

# What framework-res.apk knows: its API level and its attr names.
FW_API=$("$AAPT" dump badging "$FW" | sed -n "s/^sdkVersion:'\([0-9]*\)'.*/\1/p")
FW_ATTRS=$OUT/aar/framework-attrs.txt
"$AAPT" dump resources "$FW" | sed -nE 's/.*spec resource 0x01[0-9a-f]{6} android:attr\/([A-Za-z0-9_]+):.*/\1/p' > "$FW_ATTRS"

FIXER=$OUT/aar/fix-res.pl
cat > "$FIXER" <<'PERL'
use strict; use warnings;   # perl-base only: file list on stdin, NUL-separated
my ($attrs_file) = @ARGV;
my %fw; open my $fh, '<', $attrs_file or die $!; while (<$fh>) { chomp; $fw{$_} = 1 } close $fh;
my @files = do { local $/ = "\0"; <STDIN> }; chomp @files;
my (%text, %macro);
for my $f (@files) {
  open my $h, '<', $f or die "$f: $!"; local $/; $text{$f} = <$h>; close $h;
  $macro{$1} = $2 while $text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg;
}
my $ANY = 'float|integer|reference|color|dimension|boolean|string|fraction';
for my $f (@files) {
  my $c = $text{$f}; my $o = $c;
  # aapt2-only <macro>: inline every @macro/x, drop the definitions
  $c =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}sg;
  1 while $c =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : die "$f: undefined \@macro/$1\n"}e;
  # aapt2 accepts a fraction in <dimen>; aapt v1 needs an <item> with format="fraction"
  $c =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  # aapt2 shorthand <id name="x"/>
  $c =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  # format= on a framework attr in a declare-styleable ("Attribute android:x has already been defined")
  $c =~ s{<attr\s+format="[^"]*"\s+name="(android:\w+)"\s*/>}{<attr name="$1"/>}g;
  $c =~ s{<attr\s+name="(android:\w+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
  # framework attrs newer than framework-res.apk (android:lStar, API 31):
  #  - in a declare-styleable: a local attr android_X keeps the field R.styleable.<Styleable>_android_X
  $c =~ s{<attr\s+name="android:(\w+)"\s*/>}{$fw{$1} ? $& : qq(<attr name="android_$1" format="$ANY"/>)}ge;
  #  - as a style item or as an XML attribute: dropped
  $c =~ s{\s*<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)}{$fw{$1} ? $& : ''}gse;
  unless ($f =~ m{/values[^/]*/[^/]+$}) {
    $c =~ s{\s+android:(\w+)="[^"]*"}{$fw{$1} ? $& : ''}ge;
    # aapt v1 wants @+id/ for an id that is only declared further down the file (aapt2 does not)
    $c =~ s{="\@id/}{="\@+id/}g;
  }
  next if $c eq $o;
  open my $h, '>', $f or die "$f: $!"; print $h $c; close $h;
}
PERL

fix_res() { # <res dir>
  local q
  # qualifiers for API levels above framework-res.apk (values-v31, color-v31, values-v34, ...) mostly refer to
  # @android: resources aapt v1 does not have (system_accent1_600, ...): drop them
  for q in "$1"/*-v*; do
    if [[ -d $q && $q =~ -v([0-9]+)$ ]] && (( BASH_REMATCH[1] > FW_API )); then rm -rf "$q"; fi
  done
  find "$1" -name '*.xml' -print0 | perl "$FIXER" "$FW_ATTRS"
}
unpack_classes() { # <exploded aar dir> <dest>
  if [ -f "$1/classes.jar" ]; then unzip -qo "$1/classes.jar" -d "$2"; fi
  for j in "$1"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}

RES_ARGS=() LIBS=()
for f in "$OUT"/aar/main/*.aar; do
  [ -f "$f" ] || continue
  d=$EXP/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    fix_res "$d/res"; RES_ARGS+=(-S "$d/res")
  fi
  # library code refers to <its package>.R: generate one for every aar with a non-empty R.txt
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then LIBS+=("$p=$d/R.txt"); fi
  fi
done
# aars only the tests need (androidx.test:monitor and espresso-idling-resource, from robolectric)
for f in "$OUT"/aar/all/*.aar; do
  [ -f "$f" ] && [ ! -f "$OUT/aar/main/$(basename "$f")" ] || continue
  d=$EXP/test-$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  unpack_classes "$d" "$OUT/test-classes"
done

EXTRA_ARGS=(); if [ -n "$EXTRA" ]; then EXTRA_ARGS=(--extra-packages "$EXTRA"); fi
ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
"$AAPT" package -f -m --auto-add-overlay \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  "${EXTRA_ARGS[@]}" -J "$GEN" --output-text-symbols "$OUT/aar" -F "$OUT/res.apk"

# Library R classes: only the symbols of each aar's R.txt, with the app's final ids (what AGP does).
# (aapt --extra-packages would write a full copy of the app R per package: 25 x 2 MB for material, ~10 s more.)
for lib in "${LIBS[@]}"; do
  p=${lib%%=*} rtxt=${lib#*=}
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" '
    FNR == NR { if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); val["styleable[] " $3] = v }
                else val[$2 " " $3] = $4
                next }
    { if ($1 == "int[]") { k = "styleable[] " $3; t = "styleable"; d = "int[] " $3 }
      else { k = $2 " " $3; t = $2; d = "int " $3 }
      if (!(k in val)) { missing++; next }
      if (!(t in body)) order[++n] = t
      body[t] = body[t] "    public static final " d " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}"
          if (missing) printf "build-res.sh: %s.R: %d symbols of its R.txt not in the app (dropped qualifiers?)\n", pkg, missing > "/dev/stderr" }
  ' "$OUT/aar/R.txt" "$rtxt" > "$GEN/${p//.//}/R.java"
done
echo "build-res.sh: R for $PKG + ${#LIBS[@]} aar packages; $(( ${#RES_ARGS[@]} / 2 )) aar res dirs; $OUT/res.apk"
