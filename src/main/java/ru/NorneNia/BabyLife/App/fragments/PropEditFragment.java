/*
 * Builds a screen that creates or edits a property entry and saves it to the app database; the
 * kind of entry comes from editMode, read from the launching intent. onCreateView inflates the
 * layout, and initViews reads the intent extras, loads the stored name and attribute records into
 * the views, and shows only the blocks that mode needs. Clicks on the color and icon blocks open
 * picker activities, and their results come back through onActivityResult into colorPreview's tag
 * and iconId. The save menu item runs saveProperty, which validates the input, writes the property
 * with its attributes or tag links, and finishes the activity with a result message. Record ids
 * loaded during setup are kept in fields so the save writes against those same records.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dao.PropertyLinkDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeLink;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttrWithName;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

public class PropEditFragment extends Fragment implements View.OnClickListener {
    private ErrorReporter logger;
    private Context context;
    /**
     * Built from the saved bundle in onCreate and written back in onSaveInstanceState. Its
     * getMenuCreated result decides whether this fragment asks for an options menu.
     */
    private ru.NorneNia.BabyLife.App.k.MenuState stateHolder;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Id of the property being edited, read from the intent extras. 0 means a new entry and is
     * replaced by the inserted row id on save. -100 is the sleep entry, which gets no row lookup
     * and a fixed name.
     */
    private int eventId = 0;
    /**
     * Record id of the stored color attribute (type 1), or 0 when none was loaded. saveProperty
     * sets it on the color record it writes.
     */
    private int colorRecordId = 0;
    /**
     * Icon number for the entry, stored as attribute type 3. AppUtils.getEventIconId turns it into
     * a drawable, and modes 3 and 4 write it on save.
     */
    private int iconId = 0;
    private int iconRecordId = 0;
    /**
     * Record id of the attribute type 5 read by loadEventTags for the tag-sum switch, or 0 when
     * none exists. It is reused when saving in mode 3.
     */
    private int sumRecordId = 0;
    /**
     * Tag id from the intent that fillTagList marks as checked, in addition to the links already
     * stored.
     */
    private int presetTagId = 0;
    /**
     * Defaults to 1 when the extras lack it. It also serves as the type for PropertyType lookups
     * and writes, so names must be unique per mode.
     */
    private int editMode = 1; /*2: сон, 3: события, 4: теги*/
    private TextInputLayout nameInput;
    private EditText nameEdit;
    private Switch tagSwitch;
    private View colorPreview;
    private AppCompatButton iconButton;
    private ChipGroup tagChipGroup;
    private RadioButton numberTypeRadio;
    private RadioButton stringTypeRadio;
    private TextInputLayout tagTypeInput;
    private EditText tagTypeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateHolder = new ru.NorneNia.BabyLife.App.k.MenuState(getContext(), savedInstanceState);
        // The options menu is requested only when the state holder reports that it was not already
        // created.
        if (!stateHolder.getMenuCreated()) {
            setHasOptionsMenu(true);
        }
    }

    // Save menu state before destroying fragment
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the state holder's data in the bundle so the next onCreate can rebuild it.
        stateHolder.saveState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_fragment_save, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_prop, null);
        context = rootView.getContext();
        // The inflater is kept because loadEventTags and fillTagList inflate chip layouts with it
        // after onCreateView returns.
        this.inflater = inflater;

        logger = new ErrorReporter(context);
        // The codes set here identify this class and method in error reports. Each method below
        // sets its own method code and updates dCurPos, so a caught exception is reported with the
        // last step reached.
        logger.setClassName(68);
        logger.setMethodName(0);

        initViews();

        return rootView;
    }

    private void initViews() {
        logger.setMethodName(1);
        double dCurPos = 1;

        try {
            // Intent extra keys are resolved through the logger. Key 33 is also the key for result
            // values in onActivityResult and saveProperty.
            String sMode = logger.resolveText(24);
            String sArgument = logger.resolveText(33);
            String sIdName = logger.resolveText(29);

            // The context comes from the inflated view and must be the hosting Activity for this
            // cast and the later finish calls to work.
            Activity activity = (Activity) context;

            dCurPos = 2;
            nameInput = rootView.findViewById(R.id.prop_name_input_id);
            nameEdit = rootView.findViewById(R.id.prop_name_edit_id);
            CardView listAddCard = rootView.findViewById(R.id.list_addition_card);
            CardView tagsCard = rootView.findViewById(R.id.tags_card);
            TextView sectionTitle = rootView.findViewById(R.id.list_title);

            LinearLayout colorBlock = rootView.findViewById(R.id.prop_block_select_color);
            LinearLayout iconBlock = rootView.findViewById(R.id.prop_block_icon);
            LinearLayout tagBlock = rootView.findViewById(R.id.prop_block_tag);
            tagSwitch = rootView.findViewById(R.id.tag_edit_input);
            colorPreview = rootView.findViewById(R.id.prop_color_preview);
            iconButton = rootView.findViewById(R.id.prop_event_icon);
            tagChipGroup = rootView.findViewById(R.id.tag_chip_block);
            numberTypeRadio = rootView.findViewById(R.id.tag_edit_type_num);
            stringTypeRadio = rootView.findViewById(R.id.tag_edit_type_str);
            tagTypeInput = rootView.findViewById(R.id.prop_tag_type_input_id);
            tagTypeEdit = rootView.findViewById(R.id.prop_tag_type_edit_id);

            dCurPos = 3;
            // Without extras, eventId and presetTagId stay 0 and editMode stays 1, so the screen
            // opens as a new plain property.
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                eventId = extras.getInt(sArgument, 0);
                presetTagId = extras.getInt(sIdName, 0);
                editMode = extras.getInt(sMode, 1);
            }

            dCurPos = 4;
            // Stored data is loaded only for a positive id or the sleep entry. Every other id, 0
            // or another negative, takes the branch below that picks a random color.
            if (eventId > 0 || eventId == -100) {
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();

                dCurPos = 5;
                PropertyTypeDao propDao = db.getPropertyTypeLinkDao();
                dCurPos = 6;
                // The sleep entry has no row, so its name is fixed to the sleep string and the
                // field is disabled.
                if (eventId != -100) {
                    PropertyType prop = propDao.getById(eventId);
                    if (prop != null) {
                        dCurPos = 7;
                        nameEdit.setText(prop.getName());
                    }
                }
                else {
                    dCurPos = 7.1;
                    nameEdit.setText(getString(R.string.tag_event_sleep));
                    nameEdit.setEnabled(false);
                }

                dCurPos = 8;
                PropertyTypeAttrDao attrDao = db.getAlarmDao();
                // In event mode the color comes from attribute type 1. A missing record or a
                // stored 0 falls back to a resource color: the sleep color for -100, the default
                // event color otherwise. For example, a stored 0 for id 5 gives the default event
                // color.
                if (editMode == 3) {
                    dCurPos = 9;
                    PropertyTypeAttr attr = attrDao.getAttr(eventId, 1);
                    dCurPos = 10;
                    int color = 0;
                    if (attr != null) {
                        color = attr.getValueInt();
                        colorRecordId = attr.getAttrId();
                    }
                    dCurPos = 11;
                    if (color == 0) {
                        if (eventId == -100)
                            color = context.getResources().getColor(R.color.histogram_color_sleep);
                        else
                            color = context.getResources().getColor(R.color.histogram_color_event_default);
                    }
                    dCurPos = 12;
                    colorPreview.setBackgroundColor(color);
                    // The color is also kept in the view tag, because onClick and saveProperty
                    // read it from the tag rather than from the background.
                    colorPreview.setTag(R.id.tag_select_color, color);

                    dCurPos = 13;
                    // Must run before the mode blocks below, which turn iconId into a drawable.
                    loadIconRecord(db);
                    dCurPos = 13.1;
                    loadEventTags(eventId);
                }
                else if (editMode == 4) {
                    dCurPos = 14;
                    // Tag mode reads attribute type 4. Int value 2 checks the number radio, 1
                    // checks the string radio, and any other value checks neither. Its string
                    // fills the value-name field, and an existing record also turns on the switch
                    // and shows the value input block.
                    PropertyTypeAttr attr = attrDao.getAttr(eventId, 4);
                    if (attr != null) {
                        dCurPos = 15;
                        if (attr.getValueInt() == 2)
                            numberTypeRadio.setChecked(true);
                        else if (attr.getValueInt() == 1)
                            stringTypeRadio.setChecked(true);
                        dCurPos = 16;
                        tagTypeEdit.setText(attr.getValueStr());
                        dCurPos = 17;
                        tagSwitch.setChecked(true);
                        rootView.findViewById(R.id.tag_edit_input_block).setVisibility(View.VISIBLE);
                    }
                    dCurPos = 17.1;
                    loadIconRecord(db);
                }
            }
            else {
                dCurPos = 30;
                // A new entry gets a random color, stored in both the background and the tag the
                // same way as a loaded one.
                int colorValue = ru.NorneNia.BabyLife.App.ui.AppUtils.randomColor();
                dCurPos = 31;
                colorPreview.setBackgroundColor(colorValue);
                colorPreview.setTag(R.id.tag_select_color, colorValue);
            }

            dCurPos = 40;
            // Modes 1 and 2 only change the title. Mode 3 also shows the list and tags cards and
            // the color and icon blocks. Mode 4 shows the list card and the tag and icon blocks,
            // then fills the tag list.
            if (editMode == 2) {
                dCurPos = 41;
                sectionTitle.setText(getString(R.string.sleep_edit_title));
            }
            else if (editMode == 3) {
                dCurPos = 42;
                sectionTitle.setText(getString(R.string.event_edit_title));
                listAddCard.setVisibility(View.VISIBLE);
                tagsCard.setVisibility(View.VISIBLE);

                dCurPos = 43;
                // For a new entry iconId is still 0 here, and that value is passed to
                // getEventIconId unchanged.
                int iconRes = ru.NorneNia.BabyLife.App.ui.AppUtils.getEventIconId(context, iconId);
                iconButton.setBackgroundResource(iconRes);

                dCurPos = 45;
                colorBlock.setVisibility(View.VISIBLE);
                iconBlock.setVisibility(View.VISIBLE);
            }
            else if (editMode == 4) {
                dCurPos = 46;
                sectionTitle.setText(getString(R.string.tag_list_edit_title));
                listAddCard.setVisibility(View.VISIBLE);
                tagBlock.setVisibility(View.VISIBLE);
                iconBlock.setVisibility(View.VISIBLE);

                dCurPos = 47;
                int iconRes = ru.NorneNia.BabyLife.App.ui.AppUtils.getEventIconId(context, iconId);
                iconButton.setBackgroundResource(iconRes);

                dCurPos = 47.1;
                // Relies on eventId and presetTagId having been read from the extras above.
                fillTagList();
            }
            else {
                dCurPos = 48;
                sectionTitle.setText(getString(R.string.prop_edit_title));
            }

            dCurPos = 49;
            // Listeners are attached in every mode. Blocks left GONE take no clicks, so in modes 1
            // and 2 only the switch is wired to a visible view if the layout shows it.
            colorBlock.setOnClickListener(this);
            iconBlock.setOnClickListener(this);
            tagSwitch.setOnClickListener(this);

            dCurPos = 50;
            // Asks for the soft keyboard to be shown whenever this window gets focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            // Any exception ends setup at that point; views filled before the failure keep their
            // values.
            logger.emailReport(dCurPos, e);
        }
    }

    /**
     * Reads attribute type 3 for eventId. iconId is reset to 0 first, so a missing record leaves
     * no icon. iconRecordId is not reset and keeps any earlier value.
     */
    private void loadIconRecord(AppDatabase db) {
        PropertyTypeAttrDao attrDao = db.getAlarmDao();
        PropertyTypeAttr attr = attrDao.getAttr(eventId, 3);
        iconId = 0;

        if (attr != null) {
            iconId = attr.getValueInt();
            iconRecordId = attr.getAttrId();
        }

        // Sleep gets a fixed default icon
        if (eventId == -100 && iconId == 0)
            iconId = 37;
    }

    /**
     * Used in event mode. Sets the tag-sum switch from attribute type 5, where value 1 means
     * checked and anything else or no record means unchecked. It then adds a read-only chip for
     * each linked attribute. For the sleep entry the sum switch and its text are hidden, though
     * their state is still loaded.
     */
    private void loadEventTags(int iPropId) {
        double dCurPos = 1;

        try {
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            PropertyTypeAttrDao attrDao = db.getAlarmDao();

            dCurPos = 1.1;
            Switch tagSumSwitch = rootView.findViewById(R.id.tags_sum_number);
            if (iPropId == -100) {
                tagSumSwitch.setVisibility(View.GONE);
                rootView.findViewById(R.id.tags_text2).setVisibility(View.GONE);
            }

            dCurPos = 2;
            PropertyTypeAttr attr = attrDao.getAttr(iPropId, 5);
            boolean bChecked = false;
            sumRecordId = 0;
            if (attr != null) {
                sumRecordId = attr.getAttrId();
                bChecked = attr.getValueInt() == 1;
            }

            dCurPos = 3;
            tagSumSwitch.setChecked(bChecked);

            dCurPos = 4;
            // Each row carries the linked property's name, a value type and a value name.
            java.util.List<PropertyTypeAttrWithName> childAttrs = attrDao.getLinkedAttrs(iPropId);

            ChipGroup chipGroup = rootView.findViewById(R.id.block_property);

            dCurPos = 5;
            for (PropertyTypeAttrWithName pair : childAttrs) {
                dCurPos = 6;
                String sChildName = pair.getPropName();
                int iValueType = pair.getValueInt();
                String sValueName = pair.getValueStr();

                dCurPos = 7;
                String sTagValue = "";
                // Type 0 adds no suffix, type 2 adds " (Ч: name)", and any other nonzero type adds
                // " (С: name)". For example, child "Weight" with type 2 and value "kg" gives the
                // suffix " (Ч: kg)". That suffix is passed with the name into the
                // main_tab_result_tag_value format string.
                if (iValueType != 0) {
                    String sValType;
                    if (iValueType == 2)
                        sValType = " (Ч: ";
                    else
                        sValType = " (С: ";

                    sValType += sValueName + ")";

                    sTagValue += sValType;
                }

                dCurPos = 8;
                String sName = context.getResources().getString(R.string.main_tab_result_tag_value);
                sName = String.format(sName, sChildName, sTagValue);

                dCurPos = 9;
                // The chip is taken from the inflated item and added directly to block_property.
                // This is a different group from tagChipGroup, which saveProperty reads.
                View mainView = inflater.inflate(R.layout.item_tag_view_on_event, null);
                Chip chipView = mainView.findViewById(R.id.item_chip_id);
                chipView.setText(sName);

                dCurPos = 10;
                chipGroup.addView(chipView);
            }
        } catch (Exception e) {
            // On failure the chips added so far remain, and the rest are skipped.
            logger.reportError(218, dCurPos, e);
        }
    }

    @Override
    public void onClick(View v) {
        logger.setMethodName(27);
        double dCurPos = 1;

        try {
            String sIntent = logger.resolveText(2);
            String sColor = logger.resolveText(63);

            int iColor = 0;
            Intent intent;

            dCurPos = 2;
            switch (v.getId()) {
                case R.id.prop_block_select_color:
                    dCurPos = 5;
                    if (colorPreview.getTag(R.id.tag_select_color) != null)
                        iColor = Integer.parseInt(colorPreview.getTag(R.id.tag_select_color).toString());

                    dCurPos = 6;
                    intent = new Intent(context, ActivityDialogs.class);
                    intent.putExtra(sIntent, 23);
                    intent.putExtra(sColor, iColor);

                    dCurPos = 7;
                    startActivityForResult(intent, 23);
                    break;
                case R.id.prop_block_icon:
                    dCurPos = 9;
                    intent = new Intent(context, ActivityNoTabs.class);
                    intent.putExtra(sIntent, 30);

                    dCurPos = 10;
                    startActivityForResult(intent, 30);
                    break;
                case R.id.tag_edit_input:
                    dCurPos = 3;
                    rootView.findViewById(R.id.tag_edit_input_block).setVisibility(tagSwitch.isChecked() ? View.VISIBLE : View.GONE);
                    break;
            }
        } catch (Exception e) {
            logger.emailReport(dCurPos, e);
        }
    }

    @Override
    public void onActivityResult(int iRequest, int iResult, Intent intent) {
        logger.setMethodName(34);
        double dCurPos = 1;

        try {
            // A null intent is ignored and missing extras give 0. On RESULT_OK, request 23 stores
            // the new color in both background and tag, and request 30 replaces iconId and the
            // button image. Cancelled results change nothing.
            super.onActivityResult(iRequest, iResult, intent);

            dCurPos = 2;
            String sValue = logger.resolveText(33);

            dCurPos = 3;
            if (intent != null) {
                Bundle extras = intent.getExtras();
                int iReturnValue = 0;
                if (extras != null)
                    iReturnValue = extras.getInt(sValue, 0);

                if (iRequest == 23 && iResult == Activity.RESULT_OK) {
                    dCurPos = 5;
                    colorPreview.setBackgroundColor(iReturnValue);
                    colorPreview.setTag(R.id.tag_select_color, iReturnValue);
                }

                if (iRequest == 30 && iResult == Activity.RESULT_OK) {
                    dCurPos = 7;
                    iconId = iReturnValue;
                    int iSelectedIconId = ru.NorneNia.BabyLife.App.ui.AppUtils.getEventIconId(context, iconId);

                    dCurPos = 8;
                    iconButton.setBackgroundResource(iSelectedIconId);
                }
            }
        } catch (Exception e) {
            logger.emailReport(dCurPos, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.setMethodName(5);
        double dCurPos = 1;

        try {
            switch (item.getItemId()) {
                // Save writes and closes only when validation passes. Home closes the activity
                // without saving. The superclass result is returned in every case.
                case R.id.menu_value_save:
                    dCurPos = 3;
                    saveProperty();
                    break;

                case android.R.id.home:
                    dCurPos = 4;
                    ((Activity)context).finish();
            }
        } catch (Exception e) {
            logger.emailReport(dCurPos, e);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps run in order: name check, name uniqueness, tag-mode checks, then the property write,
     * then attributes or links, then the result. Every validation failure returns before anything
     * is written.
     */
    private void saveProperty() {
        logger.setMethodName(32);
        double dCurPos = 1;

        try {
            String sName = nameEdit.getText().toString();
            // An empty name sets an error on the input, and nothing is saved.
            if (!ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(sName)) {
                nameInput.setError(getString(R.string.prop_edit_name_null));
                return;
            }

            dCurPos = 2;
            // The name is trimmed before the uniqueness check, so both the lookup and the stored
            // name use the trimmed text.
            sName = sName.trim();
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();

            dCurPos = 3;
            PropertyTypeDao propDao = db.getPropertyTypeLinkDao();

            dCurPos = 4;
            // A property with the same name and mode blocks the save unless its id equals eventId,
            // so re-saving an entry under its own name is allowed.
            PropertyType check = propDao.getByNameAndType(sName, editMode);
            if (check != null && check.getPropId() != eventId) { /*name-type uniqueness*/
                nameInput.setError(getString(R.string.prop_edit_name_exists));
                return;
            }

            dCurPos = 5;
            java.util.List<Integer> selectedTagIds = new java.util.ArrayList<>();
            String sNumStr = null;
            Integer newTagType = null;
            if (editMode == 4) {
                dCurPos = 5.1;
                // Children that are checked and carry tag_item_id are collected as Integer ids.
                // For example, checked chips tagged -100 and 7 give [-100, 7].
                for (int i = 0; i < tagChipGroup.getChildCount(); i++) {
                    dCurPos = 5.2;
                    Chip chipView = (Chip) tagChipGroup.getChildAt(i);
                    String idTag = null;
                    if (chipView.getTag(R.id.tag_item_id) != null)
                        idTag = chipView.getTag(R.id.tag_item_id).toString();

                    dCurPos = 5.3;
                    if (chipView.isChecked() && idTag != null)
                        selectedTagIds.add(Integer.valueOf(idTag));
                }

                dCurPos = 5.4;
                // Tag mode needs at least one selected tag; otherwise an error snackbar is shown
                // and nothing is written.
                if (selectedTagIds.isEmpty()) {
                    SnackbarHelper message = SnackbarHelper.make(context, context.getString(R.string.tag_event_null));
                    message.setError(true);
                    message.show();
                    return;
                }

                // Value settings apply only when the switch is on. An empty value name is an
                // error. The string radio gives type 1, and anything else gives 2.
                if (tagSwitch.isChecked()) {
                    dCurPos = 5.5;
                    sNumStr = tagTypeEdit.getText().toString();
                    if (!ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(sNumStr)) {
                        tagTypeInput.setError(getString(R.string.tag_value_name_null));
                        return;
                    }
                    dCurPos = 5.6;
                    newTagType = stringTypeRadio.isChecked() ? 1 : 2;
                }
            }

            boolean bIsNew = false;
            dCurPos = 10;
            String sResponse;
            // For a new entry, the id returned by insert, cast to int, becomes eventId, and the
            // attribute and link writes below use it. bIsNew tells the tag branch there are no old
            // links or value records to look up.
            if (eventId == 0) {
                dCurPos = 111;
                PropertyType property = new PropertyType(sName, editMode);
                dCurPos = 12;
                eventId = (int) propDao.insert(property);
                sResponse = getString(R.string.prop_add_success);
                bIsNew = true;
            }
            else {
                dCurPos = 13;
                PropertyType property = new PropertyType(eventId, sName, editMode);
                dCurPos = 14;
                propDao.update(property);
                sResponse = getString(R.string.prop_edit_success);
            }

            dCurPos = 20;
            if (editMode == 3) {
                dCurPos = 21;
                int colorValue = 0;
                if (colorPreview.getTag(R.id.tag_select_color) != null)
                    colorValue = Integer.parseInt(colorPreview.getTag(R.id.tag_select_color).toString());

                dCurPos = 22;
                PropertyTypeAttrDao attrDao = db.getAlarmDao();

                // Every event save writes three records: color type 1, icon type 3 and sum type 5.
                // Each gets the record id loaded during setup when it is above 0; otherwise the id
                // is left unset.
                PropertyTypeAttr colorAttr = new PropertyTypeAttr(eventId, 1, colorValue);
                if (colorRecordId > 0)
                    colorAttr.setAttrId(colorRecordId);
                attrDao.insertAttr(colorAttr);

                dCurPos = 23;
                PropertyTypeAttr iconAttr = new PropertyTypeAttr(eventId, 3, iconId);
                if (iconRecordId > 0)
                    iconAttr.setAttrId(iconRecordId);
                attrDao.insertAttr(iconAttr);

                dCurPos = 23.1;
                Switch tagSumSwitch = rootView.findViewById(R.id.tags_sum_number);
                // The sum switch state is stored through boolToInt.
                PropertyTypeAttr sumAttr = new PropertyTypeAttr(eventId, 5, ru.NorneNia.BabyLife.App.ui.AppUtils.boolToInt(tagSumSwitch.isChecked()));
                if (sumRecordId > 0)
                    sumAttr.setAttrId(sumRecordId);
                attrDao.insertAttr(sumAttr);

                dCurPos = 24;
                // Registers the saved id with AppState as a selected id.
                ru.NorneNia.BabyLife.App.AppState.addSelectedId(eventId, false);
            }
            else if (editMode == 4) {
                dCurPos = 26;
                PropertyTypeAttrDao attrDao = db.getAlarmDao();
                PropertyLinkDao linkDao = db.getEventPropAttrDao();
                PropertyTypeAttr oldIconAttr = null;
                // For an existing entry, the current type 4 record is fetched before links are
                // replaced so its id can be reused or the record deleted.
                if (!bIsNew)
                    oldIconAttr = attrDao.getAttr(eventId, 4);

                dCurPos = 27;
                // All old links are deleted and the full selected set is inserted again, so tags
                // unchecked in the chips lose their link.
                if (!bIsNew)
                    linkDao.deleteByMainId(eventId);

                dCurPos = 28;
                java.util.List<PropertyTypeLink> links = new java.util.ArrayList<>();
                for (int idTag : selectedTagIds) {
                    PropertyTypeLink link = new PropertyTypeLink(eventId, idTag);
                    links.add(link);
                }
                dCurPos = 29;
                linkDao.insertAll(links);

                dCurPos = 30;
                // With the switch on and a value name, a type 4 record is written with the value
                // type and name, reusing the old record id when present. With the switch off, any
                // old record is deleted.
                if (newTagType != null && ru.NorneNia.BabyLife.App.ui.AppUtils.hasText(sNumStr)) {
                    PropertyTypeAttr attr = new PropertyTypeAttr(eventId, 4, newTagType);
                    attr.setValueStr(sNumStr);
                    if (oldIconAttr != null && oldIconAttr.getAttrId() > 0)
                        attr.setAttrId(oldIconAttr.getAttrId());
                    attrDao.insertAttr(attr);
                }
                else if (oldIconAttr != null) {
                    dCurPos = 31;
                    attrDao.deleteAttr(oldIconAttr);
                }

                dCurPos = 31.1;
                // The icon record is written with the id from loadIconRecord when one was loaded.
                PropertyTypeAttr attr1 = new PropertyTypeAttr(eventId, 3, iconId);
                if (iconRecordId > 0)
                    attr1.setAttrId(iconRecordId);
                attrDao.insertAttr(attr1);

                dCurPos = 32;
                // Registers the saved id with AppState as an ignored id.
                ru.NorneNia.BabyLife.App.AppState.addIgnoredId(eventId, false);
            }

            dCurPos = 80;
            // The success message goes back under the key resolved by code 33 with RESULT_OK, and
            // then the activity closes. If an exception occurs earlier, writes already made stay
            // and the activity remains open.
            Activity activity = (Activity) context;
            Intent output = new Intent();

            dCurPos = 81;
            String sValue = logger.resolveText(33);

            dCurPos = 82;
            output.putExtra(sValue, sResponse);
            activity.setResult(Activity.RESULT_OK, output);
            activity.finish();
        } catch (Exception e) {
            logger.emailReport(dCurPos, e);
        }
    }

    /**
     * Rebuilds the tag chips. A fixed sleep chip with id -100 comes first, then every property
     * returned by getByParentId(3). A chip is checked when its id is among eventId's stored links
     * (read only when eventId is above 0) or equals presetTagId.
     */
    private void fillTagList() {
        double dCurPos = 1;

        try {
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            PropertyTypeDao propDao = db.getPropertyTypeLinkDao();

            // Clears the group so calling this again does not duplicate chips.
            tagChipGroup.removeAllViews();

            dCurPos = 2;
            java.util.List<PropertyType> tags = new java.util.ArrayList<>();
            tags.add(new PropertyType(-100, getString(R.string.tag_event_sleep), 3));
            tags.addAll(propDao.getByParentId(3));

            dCurPos = 3;
            Set<Integer> selectedTagIds = new HashSet<>();
            if (eventId > 0) {
                PropertyLinkDao linkDao = db.getEventPropAttrDao();
                List<PropertyTypeLink> existing = linkDao.getByMainId(eventId);
                dCurPos = 4;
                for (PropertyTypeLink link : existing)
                    selectedTagIds.add(link.getChildPropId());
            }
            if (presetTagId > 0)
                selectedTagIds.add(presetTagId);

            dCurPos = 5;
            for (PropertyType tag : tags) {
                dCurPos = 6;
                View tagView = inflater.inflate(R.layout.item_tag_events, null);
                Chip chipView = tagView.findViewById(R.id.item_chip_id);

                dCurPos = 7;
                boolean checked = false;
                if (!selectedTagIds.isEmpty())
                    checked = selectedTagIds.contains(tag.getPropId());
                chipView.setText(tag.getName());
                // saveProperty reads this id back to build the links.
                chipView.setTag(R.id.tag_item_id, tag.getPropId());
                chipView.setChecked(checked);

                dCurPos = 8;
                tagChipGroup.addView(tagView);
            }
        } catch (Exception e) {
            // On failure the chips added so far stay, and the remaining tags are missing from the
            // list.
            logger.reportError(189, dCurPos, e);
        }
    }
}
