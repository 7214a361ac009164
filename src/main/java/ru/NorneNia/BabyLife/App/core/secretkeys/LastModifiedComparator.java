/*
 * Orders File objects newest first. b's lastModified is compared against a's, so later times sort
 * earlier. Any non-File argument makes the cast throw.
 */
package ru.NorneNia.BabyLife.App.core.secretkeys;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LastModifiedComparator<T> implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((File) b).lastModified(), ((File) a).lastModified());
    }
}
