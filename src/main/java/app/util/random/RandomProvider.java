package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.NullChecks;
import randombase.AbstractRandomSource;

public final class RandomProvider extends AbstractRandomSource {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkNotNullValue(current, "current()");
        return current;
    }
}
