/*
 * Lets the user pick a color on a screen and hands it back to the hosting activity as its result.
 * onCreateView inflates the layout and stores the context and activity. setup then reads the
 * starting color from the activity's intent extras, builds the inner GradientView and wires both
 * buttons. GradientView draws a swatch of the current color, a vertical rainbow bar and a
 * horizontal black-to-color-to-white shade panel; its touch handler turns a finger position into a
 * color, writes it into the outer selectedColor and refreshes the channel labels. The select
 * button finishes the activity with RESULT_OK, sending 0 when the default color is chosen, and
 * setup maps an incoming 0 back to the default.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Implements OnClickListener itself, so one onClick handles both buttons by view id.
 */
public class ColorPickerFragment extends Fragment implements
        View.OnClickListener {
    /**
     * context and activity are assigned only in onCreateView, and the methods of both the fragment
     * and GradientView use them, so none of that code can run before the view is created.
     */
    private Context context;
    private Activity activity;
    private View rootView;
    private LinearLayout colorBlock;
    private int selectedColor;          // текущий цвет
    private int previewColor;           // исходный цвет для панели тона
    private int defaultColor;           // цвет по умолчанию
    private TextView redText;           // надпись красного канала
    private TextView greenText;         // надпись зеленого канала
    private TextView blueText;          // надпись синего канала
    private ErrorReporter tracer;

    // инициализация полей
    private void setup(){
        // Each method first gives the reporter its method id; ln is then advanced before each
        // step, so a caught exception is reported with the last step reached.
        tracer.setMethodName(1);
        double ln = 1;
        try {
            ln = 1;
            // The extras key is taken from the reporter's text table by index; onClick gets the
            // result key the same way.
            String selectedColorVR = tracer.resolveText(63);
            ln = 2;
            defaultColor = context.getResources().getColor(
                    R.color.histogram_color_event_default);
            ln = 3;
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                // A missing key and a stored 0 both fall back to defaultColor, so 0 means no
                // custom color; this matches onClick, which returns 0 for the default. With no
                // extras at all, selectedColor and previewColor stay at 0.
                selectedColor = extras.getInt(selectedColorVR, defaultColor);
                selectedColor = selectedColor == 0 ? defaultColor : selectedColor;
                previewColor = selectedColor;
            }
            ln = 4;
            redText = rootView.findViewById(R.id.color_value_red);
            greenText = rootView.findViewById(R.id.color_value_green);
            blueText = rootView.findViewById(R.id.color_value_blue);
            colorBlock = rootView.findViewById(R.id.block_color);
            Button button_default = rootView.findViewById(R.id.color_button_default);
            Button button_select = rootView.findViewById(R.id.color_button_select);

            // создаем цветовой индикатор градиента
            ln = 5;
            // The first argument becomes the view's current color and the second the base of its
            // shade panel; here both hold the same value.
            GradientView gradientView = new GradientView(selectedColor, previewColor);
            colorBlock.addView(gradientView);

            // обновляем текстовые метки
            ln = 6;
            // Labels are filled only after the lookups above, because updateLabels writes into
            // those three TextViews.
            updateLabels();

            // обработчики
            ln = 7;
            button_default.setOnClickListener(this);
            button_select.setOnClickListener(this);
        }
        catch (Exception e){
            tracer.emailReport(ln, e);
        }
    }

    // показать цвет и его компоненты
    private void updateLabels(){
        // красный канал
        String s1 = getString(R.string.color_red_title) + " " +
                Color.red(selectedColor);
        // Each label is the localized title followed by the channel value from 0 to 255; for
        // 0xFF00FF80 the three labels show 0, 255 and 128.
        redText.setText(s1);

        // зеленый канал
        String s2 = getString(R.string.color_green_title) + " " +
                Color.green(selectedColor);
        greenText.setText(s2);

        // синий канал
        String s3 = getString(R.string.color_blue_title) + " " +
                Color.blue(selectedColor);
        blueText.setText(s3);
    }

    // реализуем обработчики
    @Override
    public void onClick(View v) {
        tracer.setMethodName(27);
        double ln = 1;
        try {
            // определяем нажатую кнопку
            switch (v.getId()) {
                // Ids are compared with the two buttons wired in setup; any other view leaves the
                // switch with no action.
                case R.id.color_button_default:
                    // 1) цвет по умолчанию
                    ln = 2;
                    // Resetting both fields makes the new view start with the default as its
                    // current color and as its shade panel base.
                    selectedColor = defaultColor;
                    previewColor = selectedColor;
                    // 2) обновляем текстовые метки
                    updateLabels();
                    // 3) создаем выбранный цвет, как текущий
                    ln = 3;
                    // The old GradientView is discarded rather than updated, so its markers,
                    // active region and bounds all start over in the fresh instance.
                    colorBlock.removeAllViews();
                    ln = 4;
                    GradientView gradientView = new GradientView(selectedColor, previewColor);
                    colorBlock.addView(gradientView);
                    return;
                case R.id.color_button_select:
                    // 0) если установлен цвет по умолчанию, то вернем 0
                    ln = 5;
                    // Only an exact match with defaultColor becomes 0; every other int is returned
                    // unchanged.
                    int colorRet = 0;
                    if (selectedColor != defaultColor) {
                        // 1) возвращаем выбранный цвет
                        ln = 6;
                        colorRet = selectedColor;
                    }
                    // 2) устанавливаем полученный цвет в качестве результата и покидаем активность
                    ln = 7;
                    String colorVR = tracer.resolveText(33);
                    ln = 8;
                    Intent intent = new Intent();
                    intent.putExtra(colorVR, colorRet);
                    ln = 9;
                    // The activity is finished right after the result is set, so the result
                    // reaches the caller that started it.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
            }
        }
        catch (Exception e){
            tracer.emailReport(ln, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle svIS){
        // загружаем представление фрагмента
        rootView = inf.inflate(R.layout.fragment_color, null);

        // сохраняем контекст и ссылку на родительское действие
        context = rootView.getContext();
        // The cast requires the inflater's context to be an Activity; both the incoming extras and
        // the outgoing result go through it.
        activity = (Activity) context;

        // создаем ErrorReporter
        tracer = new ErrorReporter(context);
        // The fragment and GradientView each create their own reporter with different class ids.
        tracer.setClassName(62);
        tracer.setMethodName(0);

        // инициализируем поля отображения
        setup();
        // setup has already used rootView, context, activity and tracer here, which is why it is
        // called only after all four are assigned.
        return rootView;
    }

    // класс для отображения цветового индикатора градиента
    private class GradientView extends View {
        /**
         * Every bound below is recomputed from measuredWidth and measuredHeight on each draw, and
         * the touch handler uses the values left by the latest draw.
         */
        private int measuredWidth = 0;      // измеренная ширина
        private int measuredHeight = 0;     // измеренная высота
        private int viewWidth;              // ширина представления
        private int markerY;                // Y-позиция маркера на палитре
        private int markerX = 0;            // X-позиция маркера
        private int halfWidth;              // половина ширины представления
        private int currentColor;           // текущий цвет
        private int lastColor;              // последний цвет
        /**
         * Set true after a bar touch and false after any other touch; drawPanels uses it to choose
         * currentColor or lastColor as the middle stop of the shade panel.
         */
        private boolean barActive = true;   // палитра цветов находится в активном
        private boolean touchInBar;         // если нажатие происходит в цветовой полосе
        private boolean touchInPanel;       // если нажатие происходит в панели
        /**
         * 1 for the rainbow bar, 2 for the shade panel, -1 for neither or for no gesture in
         * progress.
         */
        private int activeRegion = -1;      // номер области, где началось касание
        private int padding;                // отступ цветовой полосы
        private int barLeft;                // позиция левой границы цветовой полосы
        private int barTop;                 // позиция верхней границы цветовой полосы
        private int barRight;               // позиция правой границы цветовой полосы
        private int barBottom;              // позиция нижней границы цветовой полосы
        private int panelLeft;              // позиция левой границы панели выбора цвета
        private int panelTop;               // позиция верхней границы панели выбора цвета
        private int panelRight;             // позиция правой границы панели выбора цвета
        private int panelBottom;            // позиция нижней границы панели выбора цвета
        private int[] gradientColors;       // цвета радуги
        private int[] secondaryColors;      // градиент цвета
        private Paint paint;                // рисовальный инструмент

        private ErrorReporter tracer; // вестник ошибок

        /**
         * Uses the outer context, so it can only be built after onCreateView has stored it.
         */
        GradientView(int color, int lastColor) {
            super(context);
            tracer = new ErrorReporter(context);
            tracer.setClassName(64);
            tracer.setMethodName(0);
            initColors(color, lastColor);
        }

        // функция интерполяции
        private int interpolate(int color1, int color2, float value) {
            // Blends one channel linearly: value 0 gives color1 and value 1 gives color2; from 0
            // to 255 at 0.5 it gives 0 + round(127.5) = 128.
            return (color1 + Math.round(value * (color2 - color1)));
        }

        // определяем цвет на регуляторе
        private int colorAt(int[] colors, float position) {
            tracer.setMethodName(65);
            double ln = 1;
            int red = 0, green = 0, blue = 0, alpha = 0;
            try {
                // если позиция меньше 0, покажем 0 цвет
                if (position <= 0) {
                    ln = 2;
                    return colors[0];
                }
                // если позиция больше максимума, покажем конечный цвет
                if (position >= colors.length - 1) {
                    ln = 3;
                    return colors[colors.length - 1];
                }
                // индекс целой части xi
                int xi = (int)position;
                // период в диапазоне [0, 1) (дробная часть)
                float xf = position - xi;
                // находим цвет поиском внутри двух границ
                ln = 5;
                // Example: position 2.5 gives xi 2 and xf 0.5, blending 0xFF0000FF with 0xFF00FFFF
                // into red 0, green 128 and blue 255.
                int color1 = colors[xi];
                int color2 = colors[xi + 1];
                // установим непрозрачность (100%)
                alpha = 255;
                // получаем цвет на регуляторе
                ln = 7;
                red = interpolate(Color.red(color1), Color.red(color2), xf);
                ln = 8;
                green = interpolate(Color.green(color1), Color.green(color2), xf);
                ln = 9;
                blue = interpolate(Color.blue(color1), Color.blue(color2), xf);
            }
            catch (Exception e){
                tracer.emailReport(ln, e);
            }
            // Alpha is set to 255 only on the blending path; the two end cases return the stored
            // color directly.
            return Color.argb(alpha, red, green, blue);
        }

        // обновляем информацию о позиции маркера
        private void updateFromTouch(float x, float y) {
            tracer.setMethodName(66);
            double ln = 2;
            try {
                // сначала касание в панели цветовой радуги
                if (touchInBar) {
                    // позиция
                    ln = 3;
                    // y arrives shifted by padding, which equals barTop, so it runs from 0 at the
                    // top of the bar to max at the bottom.
                    float max = barBottom - barTop;
                    ln = 4;
                    // Example: with a 370-pixel bar and y 185 this gives 6 * 185 / 370 = 3.0, the
                    // fourth rainbow stop.
                    float position = ((gradientColors.length - 1) * y) / max;
                    // возвращаемое значение цвета
                    ln = 5;
                    currentColor = colorAt(gradientColors, position);
                    // lastColor keeps the hue picked on the bar, so a later panel touch shades
                    // that hue instead of an earlier shade.
                    lastColor = currentColor;
                    ln = 6;
                    paint.setColor(currentColor);
                    ln = 7;
                    barActive = true;
                    // A bar touch also moves the panel marker, to half the view width.
                    markerX = viewWidth / 2;
                    markerY = (int) y;
                    // если вышли за границу
                    ln = 8;
                    // markerY is clamped, then padding is added back, so it matches the raw touch
                    // y on screen; with barBottom 380 and padding 10 it stops at 380.
                    if (markerY > barBottom - padding) {
                        markerY = barBottom - padding;
                    }
                    markerY += padding;
                }
                // теперь касание внутри испытательной панели цвета
                ln = 9;
                if (touchInPanel) {
                    // получаем позицию
                    ln = 10;
                    // x has had padding subtracted and panelLeft equals padding, so x runs from 0
                    // at the left edge to max at the right edge.
                    float max = panelRight - panelLeft;
                    ln = 11;
                    // With three stops, the midpoint returns the base color exactly: for a
                    // 540-pixel panel, x 270 gives 2 * 270 / 540 = 1.0, while 0 gives black and
                    // 540 gives white.
                    float position = ((secondaryColors.length - 1) * x) / max;
                    // получаем цвет
                    ln = 12;
                    currentColor = colorAt(secondaryColors, position);
                    ln = 13;
                    paint.setColor(currentColor);
                    ln = 14;
                    // Clearing barActive makes drawPanels keep building the panel from lastColor,
                    // so the gradient stays fixed while the user drags along it.
                    barActive = false;
                    markerX = (int) x;
                    // если вышли за границу
                    ln = 15;
                    if (markerX > panelRight - padding) {
                        markerX = panelRight - padding;
                    }
                    markerX += padding;
                }
                // инвалидируем
                ln = 16;
                // invalidate schedules onDraw, which redraws the swatch, the panel and the markers
                // with the new values.
                invalidate();
            }
            catch (Exception e){
                tracer.emailReport(ln, e);
            }
        }

        // инициализация цветов
        private void initColors(int color1, int color2) {
            tracer.setMethodName(1);
            double ln = 1;
            try {
                // исходные цвета
                currentColor = color1;
                lastColor = color2;
                // вычисляем наименьший размер экрана
                ln = 2;
                DisplayMetrics dM = getResources().getDisplayMetrics();
                // Taking the shorter screen side gives the same size in portrait and landscape; a
                // 1080 by 1920 screen gives viewWidth 864 and halfWidth 432.
                int screen = Math.min(dM.widthPixels, dM.heightPixels);
                // определяем ширину представления
                ln = 3;
                viewWidth = (int) Math.round(screen * 0.8);
                halfWidth = viewWidth / 2;
                // цвета радуги
                ln = 4;
                // The stops are listed from top to bottom to match the vertical LinearGradient in
                // drawPanels, so the positions computed in updateFromTouch land on the drawn
                // colors.
                gradientColors = new int[]{
                        0xFFFFFFFF,     // белый
                        0xFFFF00FF,     // фиолетовый
                        0xFF0000FF,     // синий
                        0xFF00FFFF,     // голубой
                        0xFF00FF00,     // зеленый
                        0xFFFFFF00,     // желтый
                        0xFFFF0000,     // красный
                };
            }
            catch (Exception e){
                tracer.emailReport(ln, e);
            }
        }

        // рисуем панели отображения цвета
        private void drawPanels(Canvas canvas) {
            tracer.setMethodName(6);
            double ln = 1;
            try {
                // отступы зависят от плотности экрана
                int density = (int) context.getResources().getDisplayMetrics().density;
                padding = density * 10;
                // координаты области выбранного цвета
                ln = 2;
                int leftColor = padding;
                int topColor = padding;
                // The swatch takes 70% of the width and 60% of the height, minus padding; in an
                // 800 by 400 view with padding 10 it spans 10 to 550 across and 10 to 230 down.
                int rightColor = (measuredWidth * 70) / 100 - padding;
                int bottomColor = (measuredHeight * 60) / 100 - padding;
                // рисуем
                ln = 3;
                // paint is created anew on each draw and recolored in updateFromTouch, so the
                // swatch is drawn in currentColor.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ln = 4;
                paint.setColor(currentColor);
                // границы цветового градиента - панель цветовой радуги
                ln = 5;
                // With the same numbers, the bar spans 560 to 770 across and 10 to 380 down, and
                // the panel below the swatch spans 10 to 550 across and 240 to 380 down.
                barLeft = rightColor + padding;
                barTop = padding;
                barRight = measuredWidth - padding * 3;
                barBottom = measuredHeight - padding * 2;
                // рисуем палитру градиента
                ln = 6;
                Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
                ln = 7;
                LinearGradient grad = new LinearGradient(0, barTop, 0, barBottom,
                        gradientColors, null, Shader.TileMode.CLAMP);
                ln = 8;
                pnt.setShader(grad);
                ln = 9;
                pnt.setStyle(Paint.Style.FILL);
                // границы цветового градиента - панель выбора тона
                panelLeft = padding;
                panelTop = bottomColor + padding;
                panelRight = barLeft - padding;
                panelBottom = measuredHeight - padding * 2;
                // рисуем вторичный цвет
                ln = 10;
                // The chosen hue is the middle stop, giving black at the left edge, the hue at the
                // center and white at the right.
                if (barActive) {
                    ln = 11;
                    secondaryColors = new int[]{0xFF000000, currentColor, 0xFFFFFFFF};
                } else {
                    ln = 12;
                    secondaryColors = new int[]{0xFF000000, lastColor, 0xFFFFFFFF};
                }
                ln = 13;
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                ln = 14;
                Shader shader = new LinearGradient(panelLeft, 0, panelRight, 0,
                        secondaryColors, null, Shader.TileMode.CLAMP);
                ln = 15;
                p.setShader(shader);
                ln = 16;
                p.setStyle(Paint.Style.FILL);
                // рисуем по границам
                ln = 17;
                canvas.drawRect(new RectF(leftColor, topColor, rightColor, bottomColor), paint);
                ln = 18;
                canvas.drawRect(new RectF(barLeft, barTop, barRight, barBottom), pnt);
                ln = 19;
                canvas.drawRect(new RectF(panelLeft, panelTop, panelRight, panelBottom), p);
                // задаем спец.параметры для вертикального указателя
                ln = 20;
                // A marker coordinate of 0 means no touch has placed it yet, so both indicators
                // are hidden on the first draw.
                if (markerY != 0) {
                    Paint paint1 = new Paint();
                    ln = 21;
                    paint1.setColor(Color.WHITE);
                    // путь для вертикального указателя
                    ln = 22;
                    Path path = new Path();
                    ln = 23;
                    path.setFillType(Path.FillType.EVEN_ODD);
                    // добавляем новые границы пути
                    ln = 24;
                    // The bar indicator is a white strip 2 * density tall at markerY, reaching 5 *
                    // density past each side of the bar.
                    path.moveTo(barRight + density * 5, markerY);
                    path.lineTo(barRight + density * 5, markerY + 2 * density);
                    path.lineTo(barLeft - density * 5, markerY + 2 * density);
                    path.lineTo(barLeft - density * 5, markerY);
                    path.lineTo(barRight + density * 5, markerY);
                    // рисуем указатель
                    ln = 25;
                    path.close();
                    ln = 26;
                    canvas.drawPath(path, paint1);
                }
                // задаем спец.параметры для горизонтального указателя
                ln = 27;
                if (markerX != 0) {
                    Paint paint1 = new Paint();
                    ln = 28;
                    paint1.setColor(Color.WHITE);
                    // путь для горизонтального указателя
                    ln = 29;
                    Path path = new Path();
                    ln = 30;
                    path.setFillType(Path.FillType.EVEN_ODD);
                    // добавляем новые границы пути
                    ln = 31;
                    // The panel indicator is a white strip 2 * density wide at markerX, reaching 5
                    // * density above and below the panel.
                    path.moveTo(markerX, panelBottom + density * 5);
                    path.lineTo(markerX + 2 * density, panelBottom + density * 5);
                    path.lineTo(markerX + 2 * density, panelTop - density * 5);
                    path.lineTo(markerX, panelTop - density * 5);
                    path.lineTo(markerX, panelBottom + density * 5);
                    // рисуем указатель
                    ln = 32;
                    path.close();
                    ln = 33;
                    canvas.drawPath(path, paint1);
                }
            }
            catch (Exception e){
                tracer.emailReport(ln, e);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawPanels(canvas);
        }

        // обработчик изменения параметров вида
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // устанавливаем границы
            // Only the first measured width is kept, so later measure passes do not move the panel
            // bounds.
            if (measuredWidth == 0)
                measuredWidth = viewWidth;
            // The height is always half the view width, so the view is viewWidth by viewWidth / 2
            // whatever the parent asks for; the measure specs are not read.
            measuredHeight = halfWidth;

            // запоминаем
            setMeasuredDimension(viewWidth, measuredHeight);
        }

        // обработчик касаний
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            tracer.setMethodName(67);
            double ln = 1;
            try {
                // позиции
                float x = event.getX();
                float y = event.getY();

                // если в полосе
                ln = 2;
                // A touch at or right of barLeft has its y pulled into the bar, so dragging past
                // either end still picks the first or last stop.
                if (x >= barLeft) {
                    if (y < barTop) {
                        y = barTop;
                    }
                    if (y > barBottom) {
                        y = barBottom;
                    }
                }

                // если в горизнтонтальной палитра тона
                if (x <= panelRight) {
                    // A touch at or left of panelRight has its x raised to at least panelLeft.
                    if (x < panelLeft) {
                        x = panelLeft;
                    }
                    if (x > panelRight) {
                        x = panelRight;
                    }
                }
                ln = 3;
                // Both flags test the clamped coordinates; y is clamped only for the bar, so a
                // touch above or below the panel leaves touchInPanel false.
                touchInBar = x >= barLeft && x <= barRight &&
                        y >= barTop && y <= barBottom;
                touchInPanel = x >= panelLeft && x <= panelRight &&
                        y >= panelTop && y <= panelBottom;

                ln = 4;
                int region = -1;
                // The bar and the panel are separated horizontally by padding, so at most one flag
                // is true; region 2 would win if both were.
                if (touchInBar)
                    region = 1;
                if (touchInPanel)
                    region = 2;
                ln = 5;
                // Subtracting padding turns the coordinates into offsets from the bar top and the
                // panel left, which is the form updateFromTouch expects.
                y -= padding;
                x -= padding;

                // Reset on every event; updateFromTouch sets it back to true only for a bar touch.
                barActive = false;
                ln = 6;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down event only records where the gesture started; no color changes
                        // until a move or up event arrives in that same region.
                        activeRegion = region;
                        break;
                    case MotionEvent.ACTION_UP:
                        ln = 8;
                        // The color is applied only while the finger stays in the starting region,
                        // so sliding from the bar into the panel stops the updates.
                        if (activeRegion == region) {
                            updateFromTouch(x, y);
                            ln = 9;
                            // This outer selectedColor is the value the select button later
                            // returns, and the labels are refreshed at once to match it.
                            selectedColor = currentColor;
                            updateLabels();
                            // Only an up event in the starting region clears activeRegion; an up
                            // event elsewhere leaves it set until the next down event replaces it.
                            activeRegion = -1;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ln = 7;
                        if (activeRegion == region) {
                            updateFromTouch(x, y);
                            selectedColor = currentColor;
                            updateLabels();
                        }
                        break;
                }
            }
            catch (Exception e){
                tracer.emailReport(ln, e);
            }
            // Returning true keeps the view receiving the move and up events of the gesture.
            return true;
        }
    }
}
