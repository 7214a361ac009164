/*
 * Callback that receives a clicked view together with its child index.
 */
package ru.NorneNia.BabyLife.App.l;

import android.view.View;

public interface OnChildClickListener { void onChildClick(View v, int childIndex); }
