/*
 * Value object holding the set of updated keys. Equality, hashing and text all derive from that
 * set only, so an instance equals any ConfigUpdate whose getUpdatedKeys returns an equal set.
 */
package app.remoteconfig;

import java.util.Set;

final class ConfigUpdateImpl extends ConfigUpdate {
    private final Set updatedKeys;

    ConfigUpdateImpl(Set set) {
        // A null set is rejected at construction, so equals, hashCode and toString never
        // dereference null.
        if (set == null) {
            throw new NullPointerException("Null updatedKeys");
        }
        this.updatedKeys = set;
    }

    @Override 
    public Set getUpdatedKeys() {
        return this.updatedKeys;
    }

    @Override 
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ConfigUpdate)) {
            return false;
        }
        ConfigUpdate configUpdate = (ConfigUpdate) o;
        return this.updatedKeys.equals(configUpdate.getUpdatedKeys());
    }

    @Override 
    public int hashCode() {
        // XOR with 1000003 mixes the set's hash; equal sets give equal hashes, which keeps this
        // consistent with equals.
        return this.updatedKeys.hashCode() ^ 1000003;
    }

    @Override 
    public String toString() {
        return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
    }
}
