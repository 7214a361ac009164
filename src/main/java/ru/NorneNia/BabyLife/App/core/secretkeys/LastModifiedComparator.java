package ru.NorneNia.BabyLife.App.core.secretkeys;

import java.io.File;
import java.util.Comparator;

import l2.a_2;

public final class LastModifiedComparator<T> implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        // Arguments go in as b then a, the reverse of a plain lastModified comparison.
        return a_2.a(((File) b).lastModified(), ((File) a).lastModified());
    }
}
