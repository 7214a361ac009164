/*
 * Lets the user enter a forum topic name and description and sends them to the server when the
 * save menu item is chosen. onCreateView inflates the layout, sets up the error reporter and calls
 * readArguments. readArguments takes the kid id, an optional topic id and any prefilled texts from
 * the hosting activity's intent, then fetches the session token and the API service.
 * submitAddTopic checks both fields and, only if readArguments found usable data, enqueues an
 * asynchronous addTopic call whose callbacks go to processResponse or onFailure. A reply with no
 * error closes the hosting activity; any error text is shown through showMessageDialog.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddTopicRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoObjectResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class AddTopicFragment extends Fragment {

    /**
     * Created in onCreateView before readArguments runs; every method here reports caught
     * exceptions through it.
     */
    private ru.NorneNia.BabyLife.App.ui.ErrorReporter reporter;
    /**
     * Zero means no kid id was supplied; readArguments treats only values above zero as usable.
     */
    private long selectedKidId = 0;
    /**
     * Null when the intent gave no topic id or gave 0; sent as is in the add-topic request.
     */
    private Long currentTopicId = null;
    private View rootView;
    private Context context;
    /**
     * Replaced by UserSession.getToken() in readArguments; a token without text leaves
     * isDataLoaded false.
     */
    private String authToken = "";
    private ru.NorneNia.BabyLife.App.forum.TopicApi topicService;
    /**
     * True only when selectedKidId > 0 and the token has text; otherwise submitAddTopic sends
     * nothing.
     */
    private boolean isDataLoaded;
    /**
     * Built in onCreate from the saved state and written back in onSaveInstanceState.
     */
    private ru.NorneNia.BabyLife.App.k.MenuState menuState;

    /**
     * For a successful HTTP status, an error in the body is shown and the screen stays open; with
     * no error the hosting activity is finished, and an empty body does nothing. For an
     * unsuccessful status, the error body is parsed as JSON into DtoStringResult and its error is
     * shown.
     */
    private void processResponse(Response<DtoStringResult> apiResponse) {

        // Step marker passed with any caught exception, so the report shows how far the method
        // got.
        double lineNum = 1;

        try {
            DtoObjectResult dtoResult = apiResponse.body();
            if (apiResponse.isSuccessful()) {

                if (dtoResult != null) {

                    lineNum = 3;
                    if (dtoResult.getError() != null) {
                        showMessageDialog(dtoResult.getError());
                        return;
                    }

                    // The cast assumes the context taken from the inflated view is an Activity; if
                    // it is not, the cast throws and the exception goes to the catch.
                    lineNum = 4;
                    ((Activity)context).finish();
                }

            } else {

                lineNum = 5;
                // Retrofit returns a null body for a failed status, so the parsed error body takes
                // its place here.
                if (apiResponse.errorBody() != null)
                    dtoResult = new GsonBuilder().create().fromJson(apiResponse.errorBody().string(), DtoStringResult.class);

                lineNum = 6;
                // With no error body, or one that parses to null, nothing is shown.
                if (dtoResult != null)
                    showMessageDialog(dtoResult.getError());
            }

        } catch (Exception ex) {
            reporter.reportError(203, lineNum, ex);
        }
    }

    /**
     * Opens ActivityDialogs with three extras: a dialog type of 31, the localized error title and
     * the given text. The extra key names come from reporter.resolveText, so the dialog activity
     * must read the same keys.
     */
    private void showMessageDialog(String errorString) {

        double lineNum = 1;

        try {

            String paramTypeName = reporter.resolveText(2);
            String paramTitleName = reporter.resolveText(39);
            String paramTextName = reporter.resolveText(33);

            lineNum = 2;
            Intent MsgIntent = new Intent(context, ActivityDialogs.class);
            MsgIntent.putExtra(paramTypeName, 31);
            MsgIntent.putExtra(paramTitleName, getString(ru.NorneNia.BabyLife.App.R.string.text_info_error_title));
            MsgIntent.putExtra(paramTextName, errorString);
            lineNum = 3;
            startActivity(MsgIntent);

        } catch (Exception ex) {
            reporter.reportError(206, lineNum, ex);
        }
    }

    /**
     * Retrofit transport or conversion failures arrive here; the throwable's toString (class name
     * plus message) becomes the dialog text.
     */
    private void onFailure(Throwable t) {
        try {
            showMessageDialog(t.toString());
        } catch (Exception ex) {
            reporter.reportError(204, 1, ex);
        }
    }

    /**
     * Called from onCreateView after rootView and context are set, since it reads views and the
     * activity's intent.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void readArguments() {

        double lineNum = 1;

        try {

            Activity activity = (Activity) context;
            lineNum = 2;

            String paramKidIdName = reporter.resolveText(29);
            String paramTopicIdName = reporter.resolveText(160);
            // The name and description keys use the same resolveText codes, 39 and 33, that
            // showMessageDialog uses for the dialog title and text.
            String paramTopicNameName = reporter.resolveText(39);
            String paramTopicDescriptionName = reporter.resolveText(33);

            String topicName = "";
            String topicDescription = "";

            lineNum = 3;
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                selectedKidId = extras.getLong(paramKidIdName, 0);
                currentTopicId = extras.getLong(paramTopicIdName, 0);
                topicName = extras.getString(paramTopicNameName, "");
                topicDescription = extras.getString(paramTopicDescriptionName, "");
            }
            // A topic id of 0, including the default when the bundle lacks that extra, becomes
            // null.
            if (currentTopicId != null && currentTopicId == 0)
                currentTopicId = null;

            lineNum = 4;
            authToken = UserSession.getToken();

            lineNum = 5;
            // Example: kid id 5 with a non-empty token gives true; kid id 0 gives false, and an
            // error dialog opens at once.
            isDataLoaded = selectedKidId > 0 && AppUtils.hasText(authToken);
            if (!isDataLoaded)
                showMessageDialog(getString(ru.NorneNia.BabyLife.App.R.string.forum_section_err));

            lineNum = 6;
            // Only non-empty values are written, so otherwise the fields keep the layout's own
            // contents.
            if (AppUtils.hasText(topicName))
                ((EditText) rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_name_edit_id)).setText(topicName);
            if (AppUtils.hasText(topicDescription))
                ((EditText) rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_description_edit_comment)).setText(topicDescription);

            lineNum = 7;
            // Fetched even when isDataLoaded is false; submitAddTopic uses it only when
            // isDataLoaded is true.
            topicService = ApiClient.getInstance().getLogService();

        } catch (Exception ex) {
            reporter.reportError(1, lineNum, ex);
        }
    }

    /**
     * Checking stops at the first empty field and puts the error on its TextInputLayout, so an
     * empty name is flagged before the description is checked. The texts are trimmed only when
     * they are sent.
     */
    private void submitAddTopic() {

        double lineNum = 1;

        try {

            EditText editTopicName = rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_name_edit_id);
            EditText editTopicDescription = rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_description_edit_comment);
            TextInputLayout inputTopicName = rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_name_input_id);
            TextInputLayout inputTopicDescription = rootView.findViewById(ru.NorneNia.BabyLife.App.R.id.forum_topic_description_input_id);

            lineNum = 2;
            String topicNameStr = editTopicName.getText().toString();
            if (!AppUtils.hasText(topicNameStr)) {
                inputTopicName.setError(getString(ru.NorneNia.BabyLife.App.R.string.forum_add_topic_name_null));
                return;
            }

            lineNum = 3;
            String topicDescriptionStr = editTopicDescription.getText().toString();
            if (!AppUtils.hasText(topicDescriptionStr)) {
                inputTopicDescription.setError(getString(ru.NorneNia.BabyLife.App.R.string.forum_add_topic_description_null));
                return;
            }

            lineNum = 4;
            // With no kid id or token, save does nothing more after valid input; the error dialog
            // was already shown by readArguments.
            if (isDataLoaded) {

                // enqueue returns at once, and the outcome arrives later in the callbacks, which
                // forward to this fragment's processResponse and onFailure.
                topicService.addTopic(new DtoAddTopicRequestData(authToken, selectedKidId, currentTopicId, topicNameStr.trim(), topicDescriptionStr.trim()))
                        .enqueue(new Callback<DtoStringResult>() {
                    @Override
                    public void onResponse(Call<DtoStringResult> call, Response<DtoStringResult> apiResponse) {
                        processResponse(apiResponse);
                    }

                    @Override
                    public void onFailure(Call<DtoStringResult> call, Throwable t) {
                        AddTopicFragment.this.onFailure(t);
                    }
                });
            }

        } catch (Exception ex) {
            reporter.reportError(32, lineNum, ex);
        }
    }

    /**
     * The options menu is enabled only when MenuState, built from the saved state, reports that
     * the menu was not already created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        menuState = new ru.NorneNia.BabyLife.App.k.MenuState(getContext(), savedInstanceState);
        if (!menuState.getMenuCreated())
            setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so no container applies the root's layout params.
        rootView = inflater.inflate(R.layout.fragment_forum_add_topic, null);
        context = rootView.getContext();

        // codes of this class and method for error reports
        reporter = new ru.NorneNia.BabyLife.App.ui.ErrorReporter(context);
        reporter.setClassName(202);
        reporter.setMethodName(0);
        // Must come after reporter, rootView and context are set, because readArguments uses all
        // three.
        readArguments();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the menu state so that onCreate can restore it after recreation.
        menuState.saveState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_fragment_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only the save item is handled; every item, save included, is still passed to the
            // superclass, and its result is returned.
            case R.id.menu_value_save:
                submitAddTopic();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
