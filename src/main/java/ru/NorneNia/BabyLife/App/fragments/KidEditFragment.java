/*
 * Lets the user create or edit one kid record (name, gender, birth date and time, and a list of
 * text property rows) and writes it to the database. bindViews runs from onCreateView, reads the
 * kid id from the host activity's intent and, when it is positive, fills the form from the stored
 * entry and its notes. onClick routes taps to the gender controls, the date and time pickers and
 * property add or remove; adding a property goes through ActivityDialogs and comes back in
 * onActivityResult. saveKid validates the form, may ask for confirmation when the name already
 * exists, then stores the entry and replaces its property notes, notifies the main screen and
 * widget, and finishes the activity. The chosen birth instant is kept as a tag on birthdayEdit,
 * which onDateTimeSet writes and saveKid and the pickers read.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.NoteDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.NoteRecord;
import ru.NorneNia.BabyLife.App.events.DateTimeLabels;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker.DateField;
import ru.NorneNia.BabyLife.App.ui.DateTimePicker.DateTimeListener;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;

/**
 * Acts both as the click listener for every control and as the picker callback, so one instance
 * handles all taps and date selections.
 */
public class KidEditFragment extends Fragment implements View.OnClickListener, DateTimeListener {
    private View rootView;
    private ErrorReporter errorLogger;

    private Context context;
    private Activity activity;

    private TextView genderLabel;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private LayoutInflater inflater;
    private LinearLayout propertyContainer;
    private EditText nameEdit;
    private EditText birthdayEdit;
    private EditText birthTimeEdit;

    private TextInputLayout nameInput;
    private TextInputLayout birthdayInput;

    private MenuState kidState;

    /**
     * Id of the kid being edited, where 0 means a new kid. It is set from the intent in bindViews
     * and overwritten with the id returned by insert in saveKid, which then links the property
     * notes.
     */
    private int kidId;

    public KidEditFragment()
    {
        this.kidId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MenuState is rebuilt from the saved bundle, and the options menu is requested only when
        // it reports that the menu was not created yet. Its state is written back in
        // onSaveInstanceState.
        kidState = new MenuState(getContext(), savedInstanceState);
        if (!kidState.getMenuCreated()) setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root view.
        rootView = inflater.inflate(R.layout.fragment_edit_kid, null);

        context = rootView.getContext();
        // The cast throws if the view's context is not an Activity, and it sits outside any try
        // block.
        activity = (Activity) context;

        this.inflater = inflater;

        errorLogger = new ErrorReporter(context);
        // The class id and method id label later error reports. Most methods below set their own
        // method id on entry.
        errorLogger.setClassName(42);
        errorLogger.setMethodName(0);

        // bindViews needs errorLogger and the stored inflater to be ready, because restoring
        // property rows goes through addPropertyRow.
        bindViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_save, menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        kidState.saveState(outState);
    }

    /**
     * Inflates one property card and tags both the card and its delete button with the property
     * type id, so removePropertyRow can match them. It then fills the title and the optional value
     * and appends the card to propertyContainer. openKeyboard is true only for rows added from the
     * dialog; it focuses the new field and forces the soft keyboard. Rows restored in bindViews
     * pass false.
     */
    private void addPropertyRow(int propTypeId, String fieldName, String fieldValue, boolean openKeyboard){
        errorLogger.setMethodName(37);
        // A progress marker raised as steps complete and passed to the error report, so a failure
        // can be placed within the method. The same pattern repeats in the methods below.
        double e_step = 1;
        try {
            View view = inflater.inflate(R.layout.item_card_kid_prop, null);

            TextView propTitle = view.findViewById(R.id.kid_prop_title_id);
            EditText propValue = view.findViewById(R.id.kid_prop_edit_id);
            Button deleteBut = view.findViewById(R.id.card_button_delete);
            e_step = 2;

            view.setTag(R.id.tag_prop_type, propTypeId);
            deleteBut.setTag(R.id.tag_prop_type, propTypeId);
            propTitle.setText(fieldName);
            e_step = 3;
            // A null or empty value leaves the field blank.
            if (AppUtils.hasText(fieldValue)) propValue.setText(fieldValue);
            e_step = 4;
            deleteBut.setOnClickListener(this);
            e_step = 5;
            propertyContainer.addView(view);
            e_step = 6;
            if (openKeyboard){
                propValue.requestFocus();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    private void removePropertyRow(View view){
        errorLogger.setMethodName(38);
        double e_step = 1;
        try {
            String removeTag = "";
            // getTag returns Object, so tags are compared through their string form.
            if (view.getTag(R.id.tag_prop_type) != null) removeTag = view.getTag(R.id.tag_prop_type).toString();

            e_step = 2;

            // Only the first matching row is removed. Returning right after removeView avoids
            // reading children at shifted indices.
            for (int i = 0; i < propertyContainer.getChildCount(); ++i) {
                e_step = 3;
                View child = propertyContainer.getChildAt(i);
                if (child.getTag(R.id.tag_prop_type) != null) {
                    String curTypeId = child.getTag(R.id.tag_prop_type).toString();
                    e_step = 4;
                    if (removeTag.equals(curTypeId)){
                        propertyContainer.removeView(child);
                        return;
                    }
                }
            }

        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    @Override
    public void onClick(View view){
        errorLogger.setMethodName(27);
        double e_step = 1;
        try {
            errorLogger.resolveText(2);
            errorLogger.resolveText(30);

            e_step = 2;

            // Tapping an icon checks the matching radio button first. Tapping a radio button has
            // already changed its state, so only the label is refreshed.
            switch (view.getId()) {
                case R.id.icon_man:
                    e_step = 5.1;
                    manRadio.setChecked(true);
                    updateGenderLabel();
                    break;
                case R.id.paul_man:
                    e_step = 3.1;
                    updateGenderLabel();
                    break;
                case R.id.icon_woman:
                    e_step = 6.1;
                    womanRadio.setChecked(true);
                    updateGenderLabel();
                    break;
                case R.id.paul_woman:
                    e_step = 4.1;
                    updateGenderLabel();
                    break;
                case R.id.kid_birthday_edit_id:
                    e_step = 9.1;
                    // The picker is built from birthdayEdit, whose tag holds the current instant,
                    // and its result comes back through onDateTimeSet.
                    DateTimePicker picker = DateTimePicker.createFromTag(context, birthdayEdit);
                    picker.setListener(this);
                    picker.showDatePicker();
                    break;
                case R.id.kid_birthday_time_edit_id:
                    e_step = 10.1;
                    // The time picker is also built from birthdayEdit, so date and time edit the
                    // same stored instant.
                    DateTimePicker picker2 = DateTimePicker.createFromTag(context, birthdayEdit);
                    picker2.setListener(this);
                    picker2.showTimePicker();
                    break;
                case R.id.card_button_add:
                    e_step = 7.1;
                    openAddPropertyDialog();
                    break;
                case R.id.card_button_delete:
                    e_step = 8.1;
                    removePropertyRow(view);
                    break;
            }
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    /**
     * Gathers the type ids of the rows already shown into a comma-separated list; for example,
     * rows tagged 3 and 7 give "3,7". It then starts ActivityDialogs with request code 6. The list
     * is attached only when it is not empty, and the choice comes back in onActivityResult.
     */
    private void openAddPropertyDialog(){
        errorLogger.setMethodName(35);
        double e_step = 1;
        try {
            StringBuilder selectedIds = new StringBuilder();
            for (int i=0; i<propertyContainer.getChildCount(); ++i) {
                e_step = 2;
                View child = propertyContainer.getChildAt(i);
                if (child.getTag(R.id.tag_prop_type) != null){
                    String tag = child.getTag(R.id.tag_prop_type).toString();
                    e_step = 3;
                    // The comma is added only between items, never before the first.
                    if (selectedIds.length() > 0) selectedIds.append(",");
                    selectedIds.append(tag);
                }
            }
            e_step = 4;
            Intent intent = new Intent(context, ActivityDialogs.class);
            String requestCodeName = errorLogger.resolveText(2);
            String kidPropId = errorLogger.resolveText(36);
            e_step = 5;
            intent.putExtra(requestCodeName, 6);
            if (selectedIds.length() > 0) intent.putExtra(kidPropId, selectedIds.toString());
            e_step = 6;
            startActivityForResult(intent, 6);
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    /**
     * Handles both dialogs this fragment opens. Code 6 returns a chosen property type id and title
     * and adds an empty, focused row for it. Code 8 is the confirmation of saveKid's
     * duplicate-name question and runs the save again with the existence check off. Any other code
     * or any non-OK result does nothing, and a null intent skips both branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        errorLogger.setMethodName(34);
        double e_step = 1;
        try {
            super.onActivityResult(requestCode, resultCode, data);
            e_step = 2;
            String actionParam = errorLogger.resolveText(29);
            String kidTitleParam = errorLogger.resolveText(33);
            String kidValueParam = errorLogger.resolveText(30);
            e_step = 3;
            // The extras keys are resolved before the null check, so the lookup cost is paid even
            // on an empty result.
            if (data != null){
                int kidProp = 0;
                String kidTitle = "";
                Bundle extras = data.getExtras();
                if (extras != null){
                    kidProp = extras.getInt(actionParam);
                    kidTitle = extras.getString(kidTitleParam);
                    extras.getLong(kidValueParam);
                }
                if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
                    e_step = 5;
                    addPropertyRow(kidProp, kidTitle, "", true);
                }
                if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
                    e_step = 7;
                    saveKid(false);
                }
            }
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item acts, and the superclass result is returned in every case.
        errorLogger.setMethodName(5);
        double e_step = 1;
        try {
            //run corresponding action
            switch (item.getItemId()) {
                case R.id.menu_value_save:
                    // checkExists is true here, so a new kid whose name is already stored triggers
                    // the confirmation dialog instead of saving.
                    e_step = 3;
                    //save kid
                    saveKid(true);
                    break;
                default:
                    //do nothing
                    break;
            }
        } catch (Exception ex) {
            errorLogger.emailReport(e_step, ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects every validation problem before deciding rather than stopping at the first: an
     * empty name, any property row with empty text, an existing kid with the same name, and a
     * birth instant that is not in the past. Any failure shows a single snackbar. Success writes
     * the entry and its properties, then finishes the host activity with RESULT_OK.
     */
    private void saveKid(boolean checkExists){
        errorLogger.setMethodName(32);
        double e_step = 1;
        try {
            boolean hasErrors = false;
            String errTitle = "";

            String name = nameEdit.getText().toString();

            if (!AppUtils.hasText(name)){
                nameInput.setError(getString(R.string.kid_edit_name_null));
                hasErrors = true;
            }

            e_step = 2;

            if (propertyContainer.getChildCount() > 0) {
                for (int i=0; i<propertyContainer.getChildCount(); ++i){
                    e_step = 3;
                    View childRow = propertyContainer.getChildAt(i);
                    TextInputLayout tabInput = childRow.findViewById(R.id.kid_prop_input_id);
                    EditText tabEdit = childRow.findViewById(R.id.kid_prop_edit_id);
                    e_step = 4;
                    if (!AppUtils.hasText(tabEdit.getText().toString())) {
                        e_step = 5;
                        tabInput.setError(getString(R.string.kid_edit_prop_null));
                        hasErrors = true;
                    }
                }
            }
            e_step = 6;
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            e_step = 7;
            // standardDao (a KidDao) reads and writes kid entries, and propTypeDao (a NoteDao)
            // stores the property notes.
            KidDao standardDao = db.getPropertyTypeAttrDao();
            NoteDao propTypeDao = db.getStandardDao();
            e_step = 8;
            // The duplicate check runs only when earlier checks passed, only for a new kid (kidId
            // 0) and only when checkExists is set. The confirm path calls saveKid(false) to skip
            // it.
            if (!hasErrors && checkExists && (kidId==0)) {
                // In this branch the trimmed name is used both for the lookup and for the stored
                // entry.
                name = name.trim();
                EventEntry entry;

                standardDao = db.getPropertyTypeAttrDao();
                e_step = 9;
                entry = standardDao.getByName(name);
                if (entry != null) {
                    // The question is asked only when the returned entry's name equals the trimmed
                    // name exactly.
                    if (name.equals(entry.getEventName())) {
                        e_step = 10;
                        String actionName = errorLogger.resolveText(39);
                        String messageName = errorLogger.resolveText(40);
                        String titleName = errorLogger.resolveText(41);
                        String requestCodeName = errorLogger.resolveText(2);
                        e_step = 11;
                        String message = String.format(getString(R.string.question_kid_exists_text), name);
                        e_step = 12;
                        Intent intent = new Intent(context, ActivityDialogs.class);
                        e_step = 13;
                        intent.putExtra(requestCodeName, 8);
                        intent.putExtra(actionName, getString(R.string.question_kid_exists_title));
                        intent.putExtra(messageName, message);
                        intent.putExtra(titleName, getString(R.string.button_save));
                        e_step = 14;
                        // The dialog uses request code 8, and on OK onActivityResult calls
                        // saveKid(false). hasErrors is set so this pass saves nothing and the
                        // snackbar shows the exists message.
                        startActivityForResult(intent, 8);
                        hasErrors = true;
                        errTitle = getString(R.string.kid_edit_exists);
                    }
                }
            }
            long birthLong = 0;
            e_step = 15;
            // The tag holds the instant stored by onDateTimeSet. With no tag, birthLong stays 0. A
            // cleared tag of 0 also gives 0 and passes the future-date check.
            if (birthdayEdit.getTag(R.id.tag_select_date) != null) {
                String birthStr = birthdayEdit.getTag(R.id.tag_select_date).toString();
                birthLong = Long.valueOf(birthStr);
                if (birthLong >= System.currentTimeMillis()){
                    birthdayInput.setError(getString(R.string.kid_edit_birthday_err));
                    hasErrors = true;
                }
            }
            e_step = 16;
            if (hasErrors) {
                // errTitle is set only by the duplicate-name case. Otherwise the generic error
                // text is used.
                String actionTitle = AppUtils.orIfEmpty(errTitle, getString(R.string.kid_edit_err));
                AppUtils.showSnackbar(context, rootView, actionTitle, Snackbar.LENGTH_LONG);
            } else {
                e_step = 17;
                // Gender is stored as 1 for the man radio and 2 otherwise. bindViews reads 1 back
                // as man and any other value as woman.
                int type = (manRadio.isChecked()) ? 1 : 2;
                e_step = 18;
                EventEntry kid = new EventEntry(name, birthLong, type);
                // An edited kid keeps its id on the entry passed to insert, and insert's return
                // value becomes kidId for the notes below.
                if (kidId > 0) kid.setEventId(kidId);
                e_step = 19;
                kidId = (int) standardDao.insert(kid);
                e_step = 20;
                // Old notes are deleted and every current row is inserted again, so rows removed
                // on screen are also removed from storage.
                propTypeDao.deleteNotesByKid(kidId);
                e_step = 21;
                List<KidProperty> notes = new ArrayList<>();
                if (propertyContainer.getChildCount() > 0) {
                    for (int i=0; i<propertyContainer.getChildCount(); ++i){
                        e_step = 22;
                        View childRow = propertyContainer.getChildAt(i);
                        EditText view = childRow.findViewById(R.id.kid_prop_edit_id);
                        e_step = 23;
                        String noteText = view.getText().toString().trim();
                        e_step = 24;
                        // The tag is the Integer set in addPropertyRow, read back through its
                        // string form.
                        int propTypeId = Integer.valueOf(childRow.getTag(R.id.tag_prop_type).toString());
                        e_step = 25;
                        KidProperty note = new KidProperty(kidId, propTypeId, noteText);
                        e_step = 26;
                        notes.add(note);
                    }
                }
                e_step = 27;
                if (notes.size() > 0) propTypeDao.insertNotes(notes);
                e_step = 28;
                // The stored flag and the local broadcast both tell the main screen that data
                // changed. The widget is asked to refresh as well.
                AppUtils.putBooleanSetting(context, "newDataForMain", true);
                e_step = 29;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.NorneNia.BabyLife.UpdateMainApp"));
                e_step = 30;
                Activity activity = (Activity) context;
                Intent result = new Intent();
                e_step = 31;
                String propName = errorLogger.resolveText(33);
                e_step = 32;
                WidgetApp.requestUpdate(context);
                e_step = 33;
                // The success text is returned under the same resolved key that bindViews uses to
                // read the kid id.
                result.putExtra(propName, getString(R.string.kid_edit_success));
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    /**
     * Looks up the views and reads the kid id from the host activity's intent. For an existing kid
     * it fills the name, gender, birth instant and property rows from the database, then attaches
     * the click listeners and sets the gender label.
     */
    private void bindViews(){
        errorLogger.setMethodName(1);
        double e_step = 1;
        try {
            String paramName = errorLogger.resolveText(33);

            Activity activity = (Activity) context;

            e_step = 2;

            manRadio = rootView.findViewById(R.id.paul_man);
            womanRadio = rootView.findViewById(R.id.paul_woman);
            genderLabel = rootView.findViewById(R.id.card_kid_title_id);
            ImageView manIcon = rootView.findViewById(R.id.icon_man);
            ImageView womanIcon = rootView.findViewById(R.id.icon_woman);
            propertyContainer = rootView.findViewById(R.id.block_property);
            Button addButton = rootView.findViewById(R.id.card_button_add);

            nameEdit = rootView.findViewById(R.id.kid_name_edit_id);
            nameInput = rootView.findViewById(R.id.kid_name_input_id);
            birthdayEdit = rootView.findViewById(R.id.kid_birthday_edit_id);
            birthTimeEdit = rootView.findViewById(R.id.kid_birthday_time_edit_id);
            e_step = 2.1;
            birthdayInput = rootView.findViewById(R.id.kid_birthday_input_id);
            // The end icon clears the birth date by passing 0 to onDateTimeSet, which empties both
            // text fields and stores 0 in the tag.
            birthdayInput.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateTimeSet(null, 0);
                }
            });
            e_step = 3;

            Bundle extras = activity.getIntent().getExtras();
            // Missing extras or a missing key leave kidId at 0, which is the new-kid mode.
            if (extras != null) this.kidId = extras.getInt(paramName, 0);
            e_step = 4;
            if (this.kidId > 0) {
                EventEntry kidInfo;
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                e_step = 5;
                KidDao standardDao = db.getPropertyTypeAttrDao();
                e_step = 6;
                kidInfo = standardDao.getById(this.kidId);
                e_step = 7;
                if (kidInfo.getEventName() != null) nameEdit.setText(kidInfo.getEventName());
                e_step = 8;
                RadioButton genderBtn = (kidInfo.getEventType() == 1) ? manRadio : womanRadio;
                genderBtn.setChecked(true);
                e_step = 9;
                // A stored date of 0 means no date, so the fields stay empty.
                if (kidInfo.getEventDate() > 0) onDateTimeSet(null, kidInfo.getEventDate());
                //read kid properties
                e_step = 10;
                List<NoteRecord> notes = db.getStandardDao().getPhotos(this.kidId);
                e_step = 11;
                if (notes.size() > 0) {
                    e_step = 12;
                    for (NoteRecord note : notes){
                        e_step = 13;
                        // Each note's id, text and author fill the row's type id, title and value.
                        // Notes with an id of 0 or less are skipped.
                        if (note.getNoteId() > 0) addPropertyRow(note.getNoteId(), note.getText(), note.getAuthor(), false);
                    }
                }
            }

            e_step = 14;

            manRadio.setOnClickListener(this);
            womanRadio.setOnClickListener(this);
            manIcon.setOnClickListener(this);
            womanIcon.setOnClickListener(this);
            addButton.setOnClickListener(this);

            birthdayEdit.setOnClickListener(this);
            birthTimeEdit.setOnClickListener(this);

            e_step = 15;

            updateGenderLabel();
        } catch (Exception ex)
        {
            errorLogger.emailReport(e_step, ex);
        }
    }

    /**
     * Shows the man text when the man radio is checked and the woman text otherwise, including
     * when neither radio is checked.
     */
    private void updateGenderLabel(){
        String genderText = getString((manRadio.isChecked())? R.string.edit_kid_man : R.string.edit_kid_woman);
        genderLabel.setText(genderText);
    }

    /**
     * The one place where the birth instant is stored: the value goes into birthdayEdit's tag for
     * saveKid and the pickers, and the two text fields show its date and time parts. A value of 0
     * clears both fields.
     */
    @Override
    public void onDateTimeSet(DateField dateType, long timeInMillis){
        double e_step = 1;
        try {
            DateTimeLabels times = new DateTimeLabels(timeInMillis);
            e_step = 2;
            // Stored as a Long, which saveKid reads back through toString and Long.valueOf.
            birthdayEdit.setTag(R.id.tag_select_date, timeInMillis);
            e_step = 3;
            if (timeInMillis == 0){
                birthdayEdit.setText("");
                birthTimeEdit.setText("");
            } else {
                e_step = 4;
                birthdayEdit.setText(times.getDate());
                birthTimeEdit.setText(times.getTime());
            }
        } catch (Exception ex)
        {
            errorLogger.reportError(181, e_step, ex);
        }
    }
}
