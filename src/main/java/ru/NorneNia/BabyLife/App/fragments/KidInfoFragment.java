/*
 * Shows one child's card: the name as the title, an icon chosen from the gender field, and an HTML
 * block with the birth date, the age and name-and-value records. onCreateView binds the views and
 * reads the child id from the hosting activity's intent. Each onResume starts a LoadKidInfoTask.
 * That task shows the progress bar, runs loadKidInfo off the UI thread to fill the kidName, gender
 * and kidInfoText fields, and then copies those fields into the views in onPostExecute. Exceptions
 * in each step are caught and passed to the tracer with the errLocation value of the last step
 * reached.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.NoteRecord;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Фрагмент сведений о ребёнке.
 * Сведения загружаются в асинхронном режиме.
 */

public class KidInfoFragment extends Fragment implements View.OnClickListener
{
    private ErrorReporter tracer;
    private Context context;
    private Activity activity;
    /**
     * Set true in onCreateView and false in onDestroyView; onPostExecute checks it so a load that
     * finishes after the view is gone does not write into the old views.
     */
    private boolean active = true;      // Необходимо для асинхронной загрузки

    private RelativeLayout infoBlock;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView iconView;
    private TextView propertiesView;

    /**
     * Stays -1 when the intent has no extras or no value under the key; the value is then passed
     * unchanged to both DAO queries.
     */
    private int kidId = -1;
    /**
     * Filled by loadKidInfo on the background thread and read by onPostExecute, which is how the
     * task hands its results to the UI.
     */
    private int gender;
    private String kidName;
    private Spanned kidInfoText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The context taken from the inflated view is the hosting activity, which the cast on the
        // next line depends on.
        View view = inflater.inflate(R.layout.fragment_kid_info, null);
        context = view.getContext();
        this.activity = (Activity) context;
        // Для отладки и отчётов об ошибке
        tracer = new ErrorReporter(context);
        tracer.setClassName(75);
        tracer.setMethodName(0);  // Имена функций добавляем вручную
        // Связываем программный код с элементами экрана
        bindViews(view);
        active = true;
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach runs before onCreateView, so this application context holds only until
        // onCreateView replaces it with the view's context.
        if (this.context == null)
            this.context = context.getApplicationContext();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the data from the database.
        startLoad();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        active = false;
    }

    private void bindViews(View view)
    {
        tracer.setMethodName(1);
        // The errLocation value is raised before each risky step, so a report shows how far the
        // method got.
        double errLocation = 1.0;
        try
        {
            titleView = view.findViewById(R.id.kid_info_title_id);
            Button btnClose = view.findViewById(R.id.card_button_close);

            infoBlock = view.findViewById(R.id.kid_info_block);
            iconView = view.findViewById(R.id.kid_icon);
            propertiesView = view.findViewById(R.id.kid_properties);
            progressBar = view.findViewById(R.id.progress_bar);

            errLocation = 2;
            // Получаем идентификатор ребёнка
            final String prId = tracer.resolveText(4);
            // The id comes from the activity's intent, not from fragment arguments, so the
            // fragment must be hosted by an activity started with that extra.
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null)
                kidId = extras.getInt(prId, -1);

            errLocation = 3;
            btnClose.setOnClickListener(this);
        }
        catch (Exception ex)
        {
            tracer.emailReport(errLocation, ex);
        }
    }

    @Override
    public void onClick(View v)
    {
        tracer.setMethodName(27);
        double errLocation = 1.0;
        try
        {
            if (v.getId() == R.id.card_button_close)
            {
                errLocation = 2;
                activity.finish();
            }
        }
        catch (Exception ex)
        {
            tracer.emailReport(errLocation, ex);
        }
    }

    /**
     * Запускает асинхронную загрузку данных.
     */
    private void startLoad()
    {
        tracer.setMethodName(6);
        try
        {
            LoadKidInfoTask loadDataTask = new LoadKidInfoTask();
            // A fresh task is created on each call because an AsyncTask instance can be executed
            // only once.
            loadDataTask.execute();
        }
        catch (Exception ex)
        {
            tracer.emailReport(2, ex);
        }
    }

    /**
     * Асинхронно загружает сведения о ребёнке.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void loadKidInfo()
    {
        tracer.setMethodName(73);
        double errLocation = 1.0;
        try
        {
            StringBuilder infoBuilder = new StringBuilder();
            errLocation = 2;
            // Получаем данные
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            errLocation = 3;
            KidDao kidDao = db.getPropertyTypeAttrDao();
            errLocation = 4;

            // If this lookup yields null, the next line throws and the catch reports it, leaving
            // the fields from any earlier load in place.
            EventEntry kid = kidDao.getById(kidId);
            errLocation = 5;
            // Заносим данные в блок информации
            kidName = kid.getEventName();
            gender = kid.getEventType();

            errLocation = 6;
            // Если указана дата рождения
            if (kid.getEventDate() != 0)
            {
                infoBuilder.append(String.format(getString(R.string.tab_kid_birthday), AppUtils.formatDate("dd.MM.yyyy HH:mm", kid.getEventDate())));

                errLocation = 7;
                String ageString = AppUtils.formatAge(context, kid.getEventDate());
                ageString = String.format(getString(R.string.tab_kid_age), ageString);
                // The str_br separator goes only between items, never first. For example, with no
                // birth date and two records, the text is the first record, the separator, then
                // the second record.
                if (infoBuilder.length() > 0)
                    infoBuilder.append(getString(R.string.str_br));
                errLocation = 8;
                infoBuilder.append(ageString);
            }
            errLocation = 9;
            NoteDao dao = db.getStandardDao();
            errLocation = 10;
            // Each record is added as its text, a colon, and its author wrapped between the
            // str_b_start and str_b_end strings.
            List<NoteRecord> photoList = dao.getPhotos(kidId);
            errLocation = 11;
            // Заносим записи в строку в виде "название: значение"
            for (NoteRecord photo : photoList)
            {
                errLocation = 12;
                if (infoBuilder.length() > 0)
                    infoBuilder.append(getString(R.string.str_br));    // Перевод строки

                errLocation = 13;
                infoBuilder.append(photo.getText());
                infoBuilder.append(": ");
                infoBuilder.append(getString(R.string.str_b_start));
                infoBuilder.append(photo.getAuthor());
                infoBuilder.append(getString(R.string.str_b_end));
            }

            errLocation = 14;
            // Получаем итоговый HTML-код
            kidInfoText = null;
            if (infoBuilder.length() > 0)
            {
                // The flagged overload exists only from Android 7 (API 24); older devices use the
                // one-argument form.
                kidInfoText = AppUtils.isAndroid7OrLater() ? Html.fromHtml(infoBuilder.toString(), Html.FROM_HTML_MODE_LEGACY) :
                        Html.fromHtml(infoBuilder.toString());
            }
        }
        catch (Exception ex)
        {
            tracer.emailReport(errLocation, ex);
        }
    }

    /**
     * Асинхронная задача загрузки данных о ребёнке.
     */
    private class LoadKidInfoTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // loadKidInfo catches its own exceptions, so onPostExecute still runs and shows
            // whatever the fields hold.
            loadKidInfo();
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground: hides the info block until the data is
            // ready.
            progressBar.setVisibility(View.VISIBLE);
            infoBlock.setVisibility(View.GONE);
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            tracer.setMethodName(8);
            double errLocation = 1.0;
            try
            {
                super.onPostExecute(result);
                if (active)
                {
                    errLocation = 2;
                    progressBar.setVisibility(View.GONE);
                    infoBlock.setVisibility(View.VISIBLE);
                    errLocation = 3;
                    titleView.setText(kidName);

                    errLocation = 4;
                    if (kidInfoText != null)
                    {
                        errLocation = 5;
                        propertiesView.setText(kidInfoText);
                    }
                    errLocation = 7;
                    // A gender of 1 selects the man icon; every other value, including 0, selects
                    // the woman icon.
                    int imageId = gender == 1 ? R.drawable.man : R.drawable.woman;
                    iconView.setImageResource(imageId);
                }
            }
            catch (Exception ex)
            {
                tracer.emailReport(errLocation, ex);
            }
        }
    }
}
