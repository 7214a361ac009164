/*
 * Displays the comments of one forum topic and lets the user page through, post, reply to, edit,
 * like, copy, ban and delete them. initViews reads the topic id and flags from the activity's
 * extras, decides canComment from the id and the session token, and starts loadComments. Its
 * callback, onCommentsLoaded, merges each page into comments, builds the adapter once and installs
 * a scroll listener that requests more pages near either end. topDate, bottomDate, scrollState,
 * loadingInProgress, sameDateCount, replyText and parentId carry paging and edit state across
 * these asynchronous calls. Reply and edit targets travel as tags on commentInput until onClick
 * sends them.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.ForumCommentAdapter;
import ru.NorneNia.BabyLife.App.forum.ForumApi;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddCommentRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoComments;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoLikeComment;
import ru.NorneNia.BabyLife.App.serverdto.DtoLikeCommentResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

public class ForumCommentsFragment extends Fragment implements View.OnClickListener, MenuItemIdListener {
    private Context context;
    private View rootView;
    private ErrorReporter errorLogger;
    /**
     * Restored from the saved bundle in onCreate and written back in onSaveInstanceState; it tells
     * whether the options menu was already created.
     */
    private MenuState savedState;
    private RecyclerView recyclerView;
    private AppCompatButton sendButton;
    private EditText commentInput;
    /**
     * Package-private so DeleteCommentListener and DeleteCommentCallback can reinsert rows;
     * setting it to null makes the next successful non-empty load build a new adapter.
     */
    ForumCommentAdapter adapter;
    private RelativeLayout parentBlock;
    private ImageView parentEditIcon;
    private TextView parentUserName;
    private TextView parentText;
    private CheckBox adminCheckBox;
    /**
     * Comments of the current topic in display order; a full load replaces the list, and paged
     * loads extend it at the front or back in onCommentsLoaded.
     */
    private List<DtoComments> comments;
    /**
     * Dates of the first and last comment, sent as the cursor of the next page request from the
     * top or bottom; both become null after an empty result.
     */
    private Long topDate, bottomDate;
    /**
     * Id of the comment just edited, set on send together with replyText (its new text), so the
     * following load only updates that row's text; both are cleared after each successful load.
     */
    private Long parentId;
    /**
     * Counts consecutive top-page loads that left the first comment's date unchanged; once it
     * exceeds 2, the scroll listener stops asking for the top.
     */
    private int sameDateCount = 0;
    private String replyText = "";
    /**
     * Starts as LOADING and is advanced by the scroll listener and by handleActionResult.
     */
    private ScrollState scrollState = ScrollState.LOADING;

    /**
     * CHECK allows a new page request. PROCESS_START and PROCESS_END mark that a request was just
     * made at the top or bottom edge, and they block another until the user scrolls away from that
     * edge. LOADING is left on the first scroll event.
     */
    private enum ScrollState { PROCESS_START, PROCESS_END, CHECK, LOADING }

    /**
     * Read from the extras; 0 disables loading and posting, and a negative value triggers the
     * extra right request after a load.
     */
    private long topicId = 0;
    /**
     * When false, the compose row is hidden; the value is also passed to the adapter through
     * setCanModerate.
     */
    private boolean showCommentBlock = true;
    /**
     * Session token sent with every request; package-private so DeleteCommentListener can use it.
     */
    String authToken = "";
    /**
     * scrollToBottom asks the next successful load to jump to the last row once; loadingInProgress
     * is true while a getComments call is pending, and the scroll listener waits for it.
     */
    private boolean scrollToBottom, loadingInProgress;
    ForumApi commentsApi;
    /**
     * True only when topicId is non-zero and a token exists; each request in this code is sent
     * only when it is true.
     */
    boolean canComment;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ForumCommentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = new MenuState(getContext(), savedInstanceState);
        // When the saved state says the menu already exists, setHasOptionsMenu is skipped.
        if (savedState.getMenuCreated()) {
            return;
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_update, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container supplies no layout parameters to the root
        // view.
        rootView = inflater.inflate(R.layout.fragment_forum_comments, null);
        context = rootView.getContext();
        errorLogger = new ErrorReporter(context);
        errorLogger.setClassName(202);
        errorLogger.setMethodName(0);

        // initViews also starts the first load, so the error reporter must be set up before it
        // runs.
        initViews();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        errorLogger.setMethodName(5);
        // step records how far the method got and is passed to the error report.
        double step = 1;

        try {
            switch (item.getItemId()){
                case R.id.menu_value_update:
                    step = 2;
                    // With no adapter and no date or offset, onCommentsLoaded replaces the list,
                    // builds a fresh adapter and scroll listener, and then scrolls to the last
                    // row.
                    adapter = null;
                    scrollToBottom = true;
                    loadComments(null, null);
                    break;
            }
        }
        catch (Exception e){
            errorLogger.emailReport(step, e);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState.saveState(outState);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initViews(){
        double step = 1;

        try {
            recyclerView = rootView.findViewById(R.id.recycler_list);
            sendButton = rootView.findViewById(R.id.forum_comment_send);
            commentInput = rootView.findViewById(R.id.forum_comment_edit_comment);
            parentBlock = rootView.findViewById(R.id.forum_comment_parent_block);
            parentEditIcon = rootView.findViewById(R.id.forum_comment_parent_edit);
            parentUserName = rootView.findViewById(R.id.forum_comment_parent_user_name_id);
            parentText = rootView.findViewById(R.id.forum_comment_parent_text_id);
            adminCheckBox = rootView.findViewById(R.id.forum_comment_send_admin);

            RelativeLayout commentBlock = rootView.findViewById(R.id.forum_comment_block_id);
            TextView topicDescription = rootView.findViewById(R.id.forum_topic_description_id);
            View topicLine = rootView.findViewById(R.id.forum_comment_line);
            AppCompatButton parentDelete = rootView.findViewById(R.id.forum_comment_parent_delete);

            Activity fragmentActivity = (Activity) context;
            step = 2;

            // Extra keys come from the error reporter's text table rather than being written
            // inline.
            String id = errorLogger.resolveText(29);
            String topicDescriptionText = errorLogger.resolveText(33);
            String showCommentsBlock = errorLogger.resolveText(47);

            step = 3;
            Bundle bundle = fragmentActivity.getIntent().getExtras();

            // Without extras, topicId stays 0 and showCommentBlock stays true, so canComment ends
            // up false and nothing is loaded.
            if (bundle != null) {
                topicId = bundle.getLong(id, 0);
                showCommentBlock = bundle.getBoolean(showCommentsBlock, true);
                topicDescriptionText = bundle.getString(topicDescriptionText, "");
            }
            else{
                topicDescriptionText = "";
            }

            // Only a positive topic id scrolls to the last row after the first load.
            scrollToBottom = topicId > 0;
            loadingInProgress = false;
            step = 4;

            // The description and its divider are shown only for a positive topic with non-empty
            // text.
            if (!AppUtils.hasText(topicDescriptionText) || topicId <= 0) {
                topicDescription.setVisibility(View.GONE);
                topicLine.setVisibility(View.GONE);
            }
            else{
                topicDescription.setText(topicDescriptionText);
                topicDescription.setVisibility(View.VISIBLE);
                topicLine.setVisibility(View.VISIBLE);
            }

            step = 5;

            authToken = UserSession.getToken();
            step = 6;

            // A zero id or a missing token opens an error dialog and makes every later request
            // skip; a negative id still counts as a topic.
            canComment = topicId != 0 && AppUtils.hasText(authToken);

            if (!canComment){
                showError(getString(R.string.forum_topic_err));
            }

            step = 7;
            sendButton.setOnClickListener(this);
            parentDelete.setOnClickListener(this);

            step = 8;
            commentsApi = ApiClient.getInstance().getMainService();

            step = 9;
            commentInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void afterTextChanged(Editable s) {
                    // The send button, and the admin checkbox for users with right 4, appear only
                    // while the input holds at least one character; whitespace counts here,
                    // although send trims it.
                    int visibility = s.toString().length() > 0 ? View.VISIBLE : View.GONE;
                    sendButton.setVisibility(visibility);

                    if (UserSession.hasRight(4L)) {
                        adminCheckBox.setVisibility(visibility);
                    }
                }
            });

            // Users with right 2 never see the compose row, whatever the extras say.
            if (!showCommentBlock || UserSession.hasRight(2L)){
                commentBlock.setVisibility(View.GONE);
            }

            step = 109;
            // Full first load; it returns at once when canComment is false.
            loadComments(null, null);
        }
        catch (Exception e){
            errorLogger.reportError(1, step, e);
        }
    }

    /**
     * Finds the comment by id in the adapter's list and runs the chosen context action; i keeps
     * the found index for the delete case, and an unknown id does nothing.
     */
    @Override
    public void onMenuItemIdSelected(MenuItem item, Long commentId) {
        double step = 1;

        try {
            //Получаем выбранный комментарий
            int i;
            List<DtoComments> adapterComments = adapter.getComments();

            DtoComments comment = null;
            for (i = 0; i < adapterComments.size(); i++) {
                if (adapterComments.get(i).getId().equals(commentId)) {
                    comment = adapterComments.get(i);
                    break;
                }
            }
            step = 2;

            if (comment == null) return;

            switch (item.getItemId()) {
                case R.id.menu_copy:
                    step = 4;
                    // Line breaks in the three <br> spellings become newlines, then every
                    // remaining tag is stripped, so "a<br/>b<i>c</i>" is copied as "a", a newline
                    // and "bc".
                    String text = AppUtils.replaceRegex(AppUtils.replaceRegex(AppUtils.replaceRegex(comment.getText(),
                            "<br>", "\n"), "<br/>", "\n"), "</br>", "\n");

                    text = text.replaceAll("(<(/?[^>]+)>)", "");
                    step = 4.1;

                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", text);
                    step = 4.2;

                    if(clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, getString(R.string.forum_comment_copy), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.menu_reply_adm:
                case R.id.menu_reply:
                    step = 3;
                    //Ответ от администрации передается с отрицательным идентификатором
                    Long parentId = item.getItemId() == R.id.menu_reply ? commentId :
                            commentId * -1;

                    // The id, for example 15 for a reply or -15 for an administration reply, is
                    // stored as the input's tag_item_id and read back by onClick on send; this
                    // local shadows the parentId field.
                    step = 3.1;
                    parentUserName.setText(comment.getUserName());
                    parentText.setText(AppUtils.truncate(comment.getText(), 100));
                    commentInput.setTag(R.id.tag_item_id, parentId);
                    parentBlock.setVisibility(View.VISIBLE);
                    break;
                case R.id.menu_edit:
                    // Edit puts the full text in the input and stores the comment id as
                    // tag_current_id; a pending reply tag takes precedence over it on send.
                    step = 9;
                    parentUserName.setVisibility(View.GONE);
                    parentText.setText(AppUtils.truncate(comment.getText(), 100));
                    commentInput.setText(comment.getText());
                    commentInput.setTag(R.id.tag_current_id, commentId);
                    parentBlock.setVisibility(View.VISIBLE);
                    parentEditIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.menu_profile:
                    step = 10;
                    String requestIntent = errorLogger.resolveText(2);
                    String intentValue = errorLogger.resolveText(29);

                    step = 11;
                    Intent intent = new Intent(context, ActivityForum.class);
                    // Opens the forum activity with request code 44 and the author's user id.
                    intent.putExtra(requestIntent, 44);
                    intent.putExtra(intentValue, comment.getUserId());

                    step = 12;
                    startActivity(intent);
                    break;
                case R.id.menu_ban_topic:
                case R.id.menu_ban_comment:
                case R.id.menu_ban_forum:
                    step = 8;
                    // Ban comment maps to right code 2, ban topic to 1 and ban forum to 3; the
                    // reply is handled as requestId 3, which toasts any text result.
                    long rightCode = item.getItemId() == R.id.menu_ban_comment ? 2 : item.getItemId() == R.id.menu_ban_topic ?
                            1 : 3;

                    if(canComment) {
                        step = 8.1;
                        commentsApi.addRightOnComment(new DtoAddRightRequestData(authToken, commentId, rightCode)).enqueue(new retrofit2.Callback<DtoStringResult>() {
                            @Override
                            public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
                                handleActionResult(response, 3);
                            }

                            @Override
                            public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {
                                showException(t);
                            }
                        });
                    }
                    break;
                case R.id.menu_delete:
                    step = 5.1;
                    // The row is removed at once, and the snackbar listener keeps the comment, its
                    // id and index i so it can be put back.
                    adapterComments.remove(i);

                    step = 5.2;
                    adapter.setComments(adapterComments);
                    adapter.notifyItemRemoved(i);

                    step = 5.3;
                    SnackbarHelper snackbar = SnackbarHelper.make(context, getString(R.string.main_tab_event_delete));
                    snackbar.setRestoreOnDismiss(true);
                    snackbar.setCallback(new DeleteCommentListener(this, commentId, i, comment));
                    snackbar.show();
                    break;
            }
        }
        catch (Exception e){
            errorLogger.reportError(57, step, e);
        }
    }

    /**
     * Updates the like count and own-like flag of the matching row in place, then notifies only
     * that row. If response.isSuccessful() is false, the text from response.errorBody().string() is parsed with Gson into
     * the same result type and its error is shown.
     */
    private void onLikeLoaded(retrofit2.Response<DtoLikeCommentResult> response){
        double step = 70;

        try {
            DtoLikeCommentResult result = response.body();

            if (response.isSuccessful()) {
                // A successful reply with no body changes nothing.
                if(result == null) return;

                step = 73;
                if (result.getError() != null) {
                    showError(result.getError());
                    return;
                }

                step = 74;
                DtoLikeComment likeComment = result.getResult();
                if (likeComment == null) return;

                //Достаем исходный пост из адаптера
                step = 75;
                List<DtoComments> adapterComments = adapter.getComments();

                // The loop stops at the first row with the liked id, and only that row is redrawn.
                for (int i = 0; i < adapterComments.size(); i++) {
                    if (comments.get(i).getId().equals(likeComment.getId())) {
                        step = 76;
                        adapterComments.get(i).setLikes(likeComment.getCount());
                        adapterComments.get(i).setThisL(likeComment.isThisL());

                        step = 77;
                        adapter.setComments(adapterComments);
                        adapter.notifyItemChanged(i);

                        return;
                    }
                }
            }
            else {
                step = 77;
                if(response.errorBody() != null){
                    result = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoLikeCommentResult.class);
                }

                step = 78;
                // With no error body, no result exists and nothing is shown.
                if(result == null) return;

                showError(result.getError());
            }
        }
        catch (Exception e){
            errorLogger.reportError(203, step, e);
        }
    }

    @Override
    public void onClick(View v) {
        double step = 1;

        try {
            Long parentIdTmp = null, commentId = null;
            boolean isAdmin;

            switch (v.getId()) {
                case R.id.comment_like_count_icon_id:
                    // The like icon carries the comment id in tag_item_id; a missing tag or a
                    // missing session ignores the tap.
                    commentId = v.getTag(R.id.tag_item_id) != null ?
                            Long.parseLong(v.getTag(R.id.tag_item_id).toString()) : null;

                    if (!canComment || commentId == null) {
                        return;
                    }

                    step = 4;
                    commentsApi.likeComment(new DtoRequestData(authToken, commentId)).enqueue(new retrofit2.Callback<DtoLikeCommentResult>() {

                        @Override
                        public void onResponse(retrofit2.Call<DtoLikeCommentResult> call, retrofit2.Response<DtoLikeCommentResult> response) {
                            onLikeLoaded(response);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<DtoLikeCommentResult> call, Throwable t) {
                            showException(t);
                        }
                    });

                    break;
                case R.id.forum_comment_send:
                    step = 2;
                    //Получаем текст комментария
                    String message = commentInput.getText().toString().trim();
                    // tag_item_id holds a reply target (negative for an administration reply) and
                    // tag_current_id holds an edited comment's id; the edit id is used only when
                    // there is no reply target.
                    parentIdTmp = commentInput.getTag(R.id.tag_item_id) != null ?
                            Long.parseLong(commentInput.getTag(R.id.tag_item_id).toString()) : null;

                    commentId = parentIdTmp == null && commentInput.getTag(R.id.tag_current_id) != null ?
                            Long.parseLong(commentInput.getTag(R.id.tag_current_id).toString()) : null;

                    // isAdmin needs both right 4 and the checked box.
                    isAdmin = UserSession.hasRight(4L) &&
                            adminCheckBox.isChecked();

                    // Input stays disabled until handleActionResult(…, 1), the failure callback or
                    // the early return without a session enables it again.
                    commentInput.setEnabled(false);
                    sendButton.setEnabled(false);
                    step = 2.1;
                    // While editing, the new text and id are kept so the next successful load only
                    // changes that row's text instead of rebuilding the list.
                    if (commentId != null){
                        replyText = message;
                        parentId = commentId;
                    }
                    else{
                        replyText = null;
                        parentId = null;
                    }

                    step = 3;
                    if (!canComment) {
                        commentInput.setEnabled(true);
                        sendButton.setEnabled(true);
                        return;
                    }

                    step = 4;
                    // Sends the trimmed text with the reply target; an edited comment's id is
                    // added separately.
                    DtoAddCommentRequestData data = new DtoAddCommentRequestData(authToken, topicId, message, parentIdTmp, isAdmin);
                    if (commentId != null){
                        data.setCommentId(commentId);
                    }

                    commentsApi.addComment(data).enqueue(new retrofit2.Callback<DtoStringResult>() {
                        @Override
                        public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
                            // handleActionResult resets the compose row and, on success, requests
                            // the page from bottomDate, which onCommentsLoaded appends.
                            handleActionResult(response, 1);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {
                            showException(t);

                            commentInput.setEnabled(true);
                            sendButton.setEnabled(true);
                        }
                    });
                    break;
                case R.id.forum_comment_parent_delete:
                    step = 5;
                    // Closes the reply or edit preview, restores the user-name visibility and
                    // clears the reply target and the edited id.
                    parentBlock.setVisibility(View.GONE);
                    parentEditIcon.setVisibility(View.GONE);
                    parentUserName.setVisibility(View.VISIBLE);
                    commentInput.setTag(R.id.tag_item_id, null);
                    commentInput.setTag(R.id.tag_current_id, null);
                    break;
            }
        }
        catch (Exception e){
            errorLogger.reportError(27, step, e);
        }
    }

    /**
     * Merges one getComments reply into comments: a null offset replaces the list, offset 0
     * prepends the page and any other offset appends it. It then refreshes the adapter, the date
     * cursors and the scroll position.
     */
    private void onCommentsLoaded(retrofit2.Response<DtoCommentsResult> response, final Integer offset){
        double step = 1;

        try {
            DtoCommentsResult result = response.body();
            // Range of newly added rows for notifyItemRangeInserted; both stay 0 for full loads
            // and for empty pages.
            int firstAddedItem = 0, lastAddedItem = 0;

            if (response.isSuccessful()) {
                step = 2;
                // A successful reply without a body still clears the edit state, so a stale edit
                // is not applied by a later load.
                if (result == null) {
                    replyText = null;
                    parentId = null;
                    return;
                }

                step = 3;
                if (result.getError() != null) {
                    showError(result.getError());
                    return;
                }

                step = 4;
                if (offset == null) {
                    step = 5;
                    comments = result.getResult();
                }
                else if (result.getResult().size() > 0) {
                    step = 7;
                    if (offset == 0){
                        // Prepending 3 rows gives firstAddedItem 0 and lastAddedItem 3.
                        comments.addAll(0, result.getResult());
                        lastAddedItem += result.getResult().size();
                    }
                    else{
                        // Appending 5 rows to 20 gives firstAddedItem 20 and lastAddedItem 25, so
                        // rows 20 to 24 are announced.
                        firstAddedItem = comments.size();

                        comments.addAll(result.getResult());
                        lastAddedItem = comments.size();
                    }
                }

                step = 8;
                // An empty list detaches the adapter from the view but keeps the field, and it
                // clears both cursors, so a load started after a send becomes a full load.
                if (comments.size() == 0) {
                    recyclerView.setAdapter(null);

                    topDate = null;
                    bottomDate = null;
                }
                else {
                    // After an edit, the existing adapter only gets the new text for that id; date
                    // tracking, scrolling and insert notifications are skipped.
                    if (parentId != null && adapter != null){
                        adapter.updateCommentText(parentId, replyText);
                    }
                    else{
                        // For a top page, the previous first date is compared with the new one;
                        // three unchanged top loads in a row push sameDateCount to 3 and halt top
                        // requests.
                        step = 9;
                        //Проверяем появились новые записи или нет
                        if (offset != null && offset == 0) {
                            //Если дата записи не изменилась, то увеличиваем счетчик
                            if (topDate.longValue() == comments.get(0).getDate()) {
                                sameDateCount++;
                            }
                            else{
                                sameDateCount = 0;
                            }
                        }

                        //Получаем верхнюю дату записи
                        topDate = comments.get(0).getDate();
                        // These become the cursors for the next top and bottom page requests.
                        bottomDate = comments.get(comments.size() - 1).getDate();

                        //Заполняем список
                        step = 10;
                        // The first load builds the adapter, layout manager, animator and scroll
                        // listener; later loads only hand the updated list to the existing
                        // adapter.
                        if (adapter == null) {
                            adapter = new ForumCommentAdapter(context, comments);
                            adapter.setOnItemClickListener(this);
                            adapter.setMenuListener(this);
                            adapter.setCanModerate(showCommentBlock);

                            step = 11;
                            recyclerView.setAdapter(adapter);

                            step = 12;
                            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            step = 13;
                            // Near either edge, the listener requests the next page, and the state
                            // machine allows one request per visit to an edge.
                            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    int visibleItemCount = layoutManager.getChildCount();
                                    int totalItemCount = layoutManager.getItemCount();
                                    int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();

                                    //Ограничение
                                    int limit = 10;

                                    //Определяем, начало списка или конец
                                    boolean itemsTopIsReached = firstVisibleItems <= limit;
                                    // With 50 items, 8 visible and the first visible at 33, 50 -
                                    // 33 - 8 = 9 rows remain below, so the bottom counts as
                                    // reached; with the first visible at 30 it is 12 and not
                                    // reached.
                                    boolean itemsBottomIsReached = (totalItemCount - firstVisibleItems - visibleItemCount) <= limit;

                                    if (scrollState == ScrollState.CHECK){
                                        if (loadingInProgress)  return;

                                        // Top wins over bottom; with no topDate the request
                                        // carries no offset and reloads the whole list.
                                        if (itemsTopIsReached && sameDateCount <= 2){
                                            loadComments(topDate, topDate != null ? 0 : null);
                                            scrollState = ScrollState.PROCESS_START;
                                        }
                                        else if (itemsBottomIsReached) {
                                            loadComments(bottomDate, bottomDate != null ? 1 : null);
                                            scrollState = ScrollState.PROCESS_END;
                                        }
                                    } else if (scrollState == ScrollState.PROCESS_START && !itemsTopIsReached ||
                                            scrollState == ScrollState.PROCESS_END && !itemsBottomIsReached) {
                                        // Leaving the 10-item zone of the edge that was just
                                        // loaded re-arms the listener.
                                        scrollState = ScrollState.CHECK;
                                    }
                                    else if (scrollState == ScrollState.LOADING){
                                        // The first scroll event only moves to PROCESS_END, so no
                                        // request fires until the user leaves the bottom zone.
                                        scrollState = ScrollState.PROCESS_END;
                                    }
                                }
                            });
                        }
                        else {
                            //Добавляем новые записи в список
                            adapter.setComments(comments);
                        }

                        //Прокручиваем список вниз
                        step = 14;
                        // The flag is cleared so the jump happens once per request that set it;
                        // the posted runnable scrolls after the current update has been handed to
                        // the view.
                        if (scrollToBottom && recyclerView.getAdapter() != null) {
                            scrollToBottom = false;
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                                }
                            }, 1);
                        }

                        step = 15;
                        // Skipped for full loads, where a new adapter or setComments carries the
                        // list.
                        if (firstAddedItem > 0 || lastAddedItem > 0) {
                            adapter.notifyItemRangeInserted(firstAddedItem, lastAddedItem - firstAddedItem);
                        }
                    }
                }

                step = 16;
                // For a negative topic with at least one comment and no local right 5, the server
                // is asked for right 5. Any reply, even an error status, records the right
                // locally, and a failure is ignored.
                if (topicId < 0 && !UserSession.hasRight(5L) &&
                        comments.size() > 0 && canComment){
                    step = 17;
                    commentsApi.getRight(new DtoRequestData(authToken, 5L)).enqueue(new retrofit2.Callback<DtoStringResult>() {
                        @Override
                        public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
                            UserSession.addRight(5L);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {

                        }
                    });
                }

                //Сбрасываем данные редактируемого комментария
                replyText = null;
                parentId = null;
            }
            else {
                step = 17;
                if (response.errorBody() != null) {
                    // An error status is parsed from the error body; with no body there is no
                    // result and nothing is shown.
                    result = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoCommentsResult.class);
                }

                step = 18;
                if (result == null) return;
                showError(result.getError());
            }
        }
        catch (Exception e){
            errorLogger.reportError(203, step, e);
        }
    }

    /**
     * Sends a getComments request for the topic with the given date cursor and offset, where both
     * null request a full list; it does nothing without a session.
     */
    private void loadComments(final Long date, final Integer offset){
        double step = 0;

        try {
            if (!canComment) {
                return;
            }

            // Set before sending and cleared in both callbacks after handling, so the scroll
            // listener does not start a second request meanwhile.
            loadingInProgress = true;
            step = 4;

            commentsApi.getComments(new DtoCommentsRequestData(authToken, topicId, date, offset)).enqueue(new retrofit2.Callback<DtoCommentsResult>() {
                @Override
                public void onResponse(retrofit2.Call<DtoCommentsResult> call, retrofit2.Response<DtoCommentsResult> response) {
                    onCommentsLoaded(response, offset);

                    loadingInProgress = false;
                }

                @Override
                public void onFailure(retrofit2.Call<DtoCommentsResult> call, Throwable t) {
                    showException(t);
                    loadingInProgress = false;
                }
            });
        }
        catch (Exception e){
            errorLogger.reportError(55, step, e);
        }
    }

    /**
     * Opens ActivityDialogs with request code 31, the error title and the given message; any
     * failure is reported instead of thrown.
     */
    private void showError(String error){
        double step = 1;

        try {
            String requestIntent = errorLogger.resolveText(2);
            String dialogTitle = errorLogger.resolveText(39);
            String dialogMessage = errorLogger.resolveText(33);

            step = 2;

            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.putExtra(requestIntent, 31);
            intent.putExtra(dialogTitle, getString(R.string.text_info_error_title));
            intent.putExtra(dialogMessage, error);

            step = 3;
            startActivity(intent);
        }
        catch (Exception e){
            errorLogger.reportError(206, step, e);
        }
    }

    /**
     * Shows the throwable's toString, which is its class name plus any message, as an error
     * dialog.
     */
    void showException(Throwable throwable){
        try {
            showError(throwable.toString());
        }
        catch (Exception e){
            errorLogger.reportError(204, 1, e);
        }
    }

    //requestId: 1 - отправка комментария, 2 - удаление, 3 - выдача прав
    boolean handleActionResult(retrofit2.Response<DtoStringResult> response, int requestId){
        // Returns false when an error was shown from a body (when response.isSuccessful() is false, or on an
        // error inside a body) and true in every other case. DeleteCommentCallback puts the
        // comment back only on false.
        double step = 40;
        DtoStringResult result = null;

        try {
            // For a send, the input is re-enabled and cleared and the reply and edit state removed
            // before the reply is judged, so this happens on success and on error alike.
            if (requestId == 1) {
                commentInput.setEnabled(true);
                sendButton.setEnabled(true);
                commentInput.setText("");
                parentBlock.setVisibility(View.GONE);
                parentEditIcon.setVisibility(View.GONE);
                parentUserName.setVisibility(View.VISIBLE);
                commentInput.setTag(R.id.tag_item_id, null);
                commentInput.setTag(R.id.tag_current_id, null);
                adminCheckBox.setChecked(false);
            }

            result = response.body();

            if (response.isSuccessful()) {
                // A successful reply without a body counts as handled.
                if(result == null) return true;

                step = 42;
                if (result.getError() != null) {
                    showError(result.getError());
                    return false;
                }

                switch (requestId){
                    case 1:
                        step = 43.1;
                        scrollToBottom = true;
                        // After a successful send, the page from bottomDate is appended (or the
                        // whole list reloaded when there is none) and the list scrolls to the
                        // bottom. PROCESS_END keeps the scroll listener from asking for the bottom
                        // again until the user scrolls away.
                        loadComments(bottomDate, bottomDate != null ? 1 : null);

                        scrollState = ScrollState.PROCESS_END;
                        break;
                    case 3:
                        step = 43.3;
                        if(AppUtils.hasText(result.getResult())) {
                            Toast.makeText(context, result.getResult(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Any other request id, including deletion (2), needs nothing further.
                    default:
                        return true;
                }
            }
            else {
                step = 46;
                // The inner try keeps a parse failure from reaching the outer handler, so an error
                // status always returns false and a deleted comment is restored.
                try {
                    if(response.errorBody() != null){
                        result = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoStringResult.class);
                    }

                    step = 47;
                    if(result != null) showError(result.getError());
                }
                catch (Exception e){
                    errorLogger.reportError(203, step, e);
                }

                return false;
            }
        }
        catch (Exception e){
            errorLogger.reportError(203, step, e);
            // An unexpected exception returns true, so a deletion is not undone.
            return true;
        }

        return true;
    }
}
