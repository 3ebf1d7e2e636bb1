#!/usr/bin/env bash
# Shrinks build-excluded.txt: takes out the listed files under the given path prefixes (all of
# them when none is given), then compiles and puts back the files that fail, round by round,
# until the build passes.   Usage: tools/exclusions.sh [path-prefix ...]
set -u
cd "$(dirname "$0")/.."
mkdir -p target
if [ $# -eq 0 ]; then : > build-excluded.txt; else
  for p in "$@"; do grep -v "^$p" build-excluded.txt > target/exclusions.keep; cp target/exclusions.keep build-excluded.txt; done
fi
for i in $(seq 1 40); do
  if mvn -q compile > target/exclusions.log 2>&1; then echo "compiles after $i rounds"; exit 0; fi
  grep -oE "/(target/src-main/(java|stubs)|src/main/java|stubs)/[^:]+\.(kt|java)" target/exclusions.log \
    | sed -E "s#^/target/src-main/java/#src/main/java/#; s#^/target/src-main/stubs/#stubs/#; s#^/##" \
    | sort -u > target/exclusions.new
  n=$(wc -l < target/exclusions.new)
  echo "round $i: $n files fail"
  [ "$n" = 0 ] && { grep ERROR target/exclusions.log | head -30; exit 1; }
  sort -u build-excluded.txt target/exclusions.new -o build-excluded.txt
done
exit 1
