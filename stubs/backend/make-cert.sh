#!/bin/sh
# Remakes the back-end stand-in's key store (server.p12) and the trust store the app's JVM uses
# (truststore.p12). Both have the password "changeit".
set -e
cd "$(dirname "$0")"
rm -f server.p12 truststore.p12 server.crt
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 10000 \
  -dname "CN=api.example" -ext "SAN=dns:api.example,dns:events.example,dns:versions.example" \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore server.p12 -storepass changeit -rfc -file server.crt
keytool -importcert -noprompt -alias backend -file server.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
rm -f server.crt
