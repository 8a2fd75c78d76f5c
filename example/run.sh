#!/usr/bin/env bash
# Builds the processor and the client SDK stand-in, runs javac with the processor over the example
# module, and prints what it wrote.
set -euo pipefail
cd "$(dirname "$0")/.."

mvn -B -q package -DskipTests

B=example/build
rm -rf "$B" && mkdir -p "$B/sdk" "$B/classes" "$B/generated"
javac -d "$B/sdk" $(find stubs/sdk -name '*.java')
cp -r stubs/sdk/META-INF "$B/sdk/"
jar cf "$B/client-sdk.jar" -C "$B/sdk" .

OPENS=""
for p in code util file processing; do OPENS="$OPENS -J--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED"; done
javac $OPENS \
  -processorpath target/bundle-apt-1.0.0.jar:target/lib/kotlin-stdlib.jar \
  -cp target/bundle-apt-1.0.0.jar:"$B/client-sdk.jar" \
  -AautoGeneratePluginConfig=true -encoding UTF-8 \
  -d "$B/classes" -s "$B/generated" \
  $(find example/src/main/java -name '*.java') "$@"

for f in "$B"/classes/META-INF/*.xml $(find "$B/generated" -name '*.java' | sort); do
  echo "===== $f"
  cat "$f"
  echo
done
echo "===== compiled generated classes"
(cd "$B/classes" && find . -name '*$*.class' | sort)
