#!/usr/bin/env bash
# Starts the program: the backend stand-in on the port of the app's url_api setting, and the phone
# stand-in, which boots the app's launcher and takes commands from standard input or the files given.
set -euo pipefail
cd "$(dirname "$0")/.."
porta=$(sed -n 's#.*name="url_api"[^>]*>http://[^:]*:\([0-9]*\)/.*#\1#p' src/main/res/values/config.xml)
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" backend.Backend "$porta" stubs/backend/dados.json > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "$cp" phone.Telefone "$@"
