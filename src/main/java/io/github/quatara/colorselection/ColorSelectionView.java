/*
 * A color editor that combines a saturation/value gradient picker with hue, saturation, value,
 * red, green and blue seek bars, text fields and a preview swatch. Each seek bar sends only its
 * own component to the gradient view. The gradient view recomputes the color and reports it back
 * through its select-color callback into bindColor. bindColor then rewrites every field, seek bar
 * and track from that one ColorValue and stores the HSV color that getSelectedColor reads.
 */
package io.github.quatara.colorselection;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import databinding.ColorSelectionBinding;

import utils.GradientDrawableFactory;
import utils.SeekBarChangeListenerAdapter;

import kotlin.Unit;

import models.ColorValue;
import models.HsvColor;

public final class ColorSelectionView extends RelativeLayout {

    private final ColorSelectionBinding binding;
    /**
     * Current color, replaced by bindColor and setSelectedColor; it starts with all three
     * components zero.
     */
    private HsvColor hsvColor = new HsvColor(0.0F, 0.0F, 0.0F, 7, null);
    private final GradientDrawableFactory drawableFactory = new GradientDrawableFactory();
    // Set while the controls are filled from code so the seek bar callbacks are ignored.
    private boolean updating;

    @SuppressWarnings("unused")
    public ColorSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(true);
        binding = ColorSelectionBinding.inflate(LayoutInflater.from(context), this);
        // Listeners are installed before the first bindColor, but bindColor raises the updating
        // flag, so its initial setProgress calls still never reach the gradient view.
        setupBackground();
        bindListeners();
        bindColor(hsvColor.toColorValue());
    }

    /**
     * Each seek bar passes its own component and null for the other two; the gradient view's color
     * reports are routed back into bindColor.
     */
    private void bindListeners() {
        binding.hueSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setHsv(progress, null, null);
                        }
                    }
                }
        );
        binding.valueSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setHsv(null, null, progress);
                        }
                    }
                }
        );
        binding.saturationSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setHsv(null, progress, null);
                        }
                    }
                }
        );
        binding.redSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setRgb(progress, null, null);
                        }
                    }
                }
        );
        binding.greenSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setRgb(null, progress, null);
                        }
                    }
                }
        );
        binding.blueSeekBar.setOnSeekBarChangeListener(
                new SeekBarChangeListenerAdapter() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!updating) {
                            binding.colorGradient.setRgb(null, null, progress);
                        }
                    }
                }
        );
        // Called after a touch on the gradient and after every setHsv or setRgb there, so each
        // accepted seek bar change ends in bindColor, which also moves the thumb through
        // setHsvColor.
        binding.colorGradient.setEventSelectColor((colorValue) -> {
            bindColor(colorValue);
            return Unit.INSTANCE;
        });
    }

    private void setupBackground() {
        binding.backgroundView.setBackgroundColor(hsvColor.toColorInt());
        // The hue track is built once without input, while updateGradients rebuilds the other five
        // tracks for each color.
        GradientDrawable drawable = drawableFactory.createHueTrack();
        binding.hueSeekBar.setBackground(drawable);
    }

    private void bindColor(ColorValue colorValue) {
        // The flag must stay raised across every setProgress call below, or each one could fire a
        // listener that sends a partial change to the gradient view and re-enters this method.
        updating = true;
        binding.hexText.setText(colorValue.getHex());
        binding.redText.setText(colorValue.getRedText());
        binding.greenText.setText(colorValue.getGreenText());
        binding.blueText.setText(colorValue.getBlueText());
        binding.hueText.setText(colorValue.getHueText());
        binding.saturationText.setText(colorValue.getSaturationText());
        binding.valueText.setText(colorValue.getValueText());
        binding.redSeekBar.setProgress(colorValue.getRedProgress());
        binding.greenSeekBar.setProgress(colorValue.getGreenProgress());
        binding.blueSeekBar.setProgress(colorValue.getBlueProgress());
        binding.hueSeekBar.setProgress(colorValue.getHueProgress());
        binding.saturationSeekBar.setProgress(colorValue.getSaturationProgress());
        binding.valueSeekBar.setProgress(colorValue.getValueProgress());
        updateGradients(colorValue);
        // The same HsvColor instance is handed to the gradient view, so its in-place saturation
        // and value edits during a touch also change this field until the next bindColor.
        hsvColor = colorValue.getHsv();
        binding.colorGradient.setHsvColor(hsvColor);
        binding.colorPreview.setBackgroundColor(colorValue.getColor());
        updating = false;
    }

    /**
     * Saturation and value tracks are derived from the HSV color, and the red, green and blue
     * tracks from the color int.
     */
    private void updateGradients(ColorValue colorValue) {
        GradientDrawable value = drawableFactory.createValueTrack(colorValue.getHsv());
        binding.valueSeekBar.setBackground(value);
        GradientDrawable saturation = drawableFactory.createSaturationTrack(colorValue.getHsv());
        binding.saturationSeekBar.setBackground(saturation);
        GradientDrawable red = drawableFactory.createRedTrack(colorValue.getColor());
        binding.redSeekBar.setBackground(red);
        GradientDrawable green = drawableFactory.createGreenTrack(colorValue.getColor());
        binding.greenSeekBar.setBackground(green);
        GradientDrawable blue = drawableFactory.createBlueTrack(colorValue.getColor());
        binding.blueSeekBar.setBackground(blue);
    }

    public final ColorValue getSelectedColor() {
        return hsvColor.toColorValue();
    }

    /**
     * Converts the int to HSV, then runs the full bindColor refresh so text, seek bars, tracks,
     * thumb and preview all match.
     */
    public final void setSelectedColor(int colorInt) {
        hsvColor = drawableFactory.colorToHsv(colorInt);
        binding.colorGradient.setHsvColor(hsvColor);
        binding.colorPreview.setBackgroundColor(colorInt);
        bindColor(hsvColor.toColorValue());
    }

    /**
     * Unlike setSelectedColor, this also repaints the background view with the given color.
     */
    public final void setDefaultColor(int colorInt) {
        binding.backgroundView.setBackgroundColor(colorInt);
        setSelectedColor(colorInt);
    }

}
