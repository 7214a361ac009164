package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoComments;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.CommentViewHolder;

//ForumCommentAdapter — адаптер для вывода комментариев к посту в соответствии с заданным макетом
public class ForumCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<DtoComments> comments;

    //класс отладки и отслеживания ошибок, что используется в классе
    private ErrorReporter crashLogger;

    //разрешена ли модерация
    private boolean canModerate;

	// Listener для обработки касания
    private View.OnClickListener clickListener = null;
    private MenuItemIdListener menuListener = null;

    /**
     * Maps a user type to a name colour: 0 is a normal user, 1 an admin, 2 the current user.
     * SparseIntArray.get returns 0 for any other type. ContextCompat.getColor then throws, and the
     * rest of the bind is skipped and reported.
     */
    private SparseIntArray userNameColors;

    //Конструктор адаптера
    public ForumCommentAdapter(Context context, List<DtoComments> comments) {

        this.context = context;
        this.comments = comments;

        //настраиваем для корректной обработки отладочных сообщений
        this.crashLogger = new ErrorReporter(context);
        this.crashLogger.setClassName(208);
        this.crashLogger.setMethodName(0);

        // Moderation menu items are allowed until setCanModerate(false) is called.
        this.canModerate = true;

		userNameColors = new SparseIntArray();
		userNameColors.put(0, R.color.color_forum_user_name);
		userNameColors.put(1, R.color.color_forum_admin_user_name);
		userNameColors.put(2, R.color.color_forum_current_user_name);
    }

    //getItemCount() — позволяет системе понять, сколько «заталкивать» отрисованных постов.
    @Override
    public int getItemCount() {

        return comments.size();
    }

    /////////////////////
    ///// Внешние методы
    /// ///////////////////

    //менеджер для вызова нужных контекстному меню
    public void setMenuListener(MenuItemIdListener listener) {

        menuListener = listener;
    }

    //разработка собственного Listener'а на нажатие на элемент списка
    public void setOnItemClickListener(View.OnClickListener listener) {

        clickListener = listener;
    }

    //установка списка комментариев
    public void setComments(List<DtoComments> comments_list) {

        // Replaces the list without notifying the adapter, so the caller must refresh the view.
        comments = comments_list;
    }

    //обновление текста определённого комментария, если он редактировался
    public void updateCommentText(Long comment_id, String comment_text) {

		// A null id is ignored. Only the first comment with a matching id is updated and redrawn.
		if (comment_id == null) {
			return;
		}

		for (int i = 0; i < comments.size(); i ++) {

			if (comments.get(i).getId().equals(comment_id)) {

				comments.get(i).setText(comment_text);
				//обновляем AdapterView
				notifyItemChanged(i);
				break;
			}
		}
    }

    //включение или выключение модерации в ветке
    public void setCanModerate(boolean can_moderate) {

        this.canModerate = can_moderate;
    }

    //получение списка комментариев
    public List<DtoComments> getComments() {

        return comments;
    }

    //////////////////////
    ///// Внутренние методы
    /// //////////////////

    //заполнение комментария нужными тэгами, заимствуя их из DtoComments
    private void bindComment(CommentViewHolder comment_holder, int position) {

        //устанавливаем для корректной обработки отладочных сообщений
        this.crashLogger.setMethodName(10);

        double error_code = 1;
        try {

            final DtoComments comment = comments.get(position);
            comment.getUserId();

            error_code = 2;
            //заполняем все видимые поля из итемного списка комментариев
            comment_holder.getUserName().setText(comment.getUserName());
            comment_holder.getText().setText(AppUtils.fromHtmlText(comment.getText()));
            comment_holder.getLikeCount().setText(String.valueOf(comment.getLikes()));
            // Shown as day.month.year with 24-hour hours and minutes.
            comment_holder.getDate().setText(AppUtils.formatDate("dd.MM.yyyy HH:mm", comment.getDate()));

            error_code = 3;
            final Long parent_id;
            //если не был отправлен ответ, то не показываем выноску
            DtoComments parent_comment = comment.getParent();
            if (parent_comment == null) {

                // The parent block is hidden explicitly so a recycled holder does not keep the
                // previous comment's reply preview.
                comment_holder.getParentBlock().setVisibility(View.GONE);
                parent_id = null;
            } else {

                //заполняем данные, указывая, комментарий на какое сообщение отвечает пользователь
                if (AppUtils.hasText(parent_comment.getUserName())) {

                    comment_holder.getParentUserName().setText(parent_comment.getUserName());
                    comment_holder.getParentUserName().setVisibility(View.VISIBLE);
                } else {

                    comment_holder.getParentUserName().setVisibility(View.GONE);
                }
				// The parent text is shortened through truncate with a limit of 100.
				comment_holder.getParentText().setText(AppUtils.truncate(parent_comment.getText(), 100));
				comment_holder.getParentBlock().setVisibility(View.VISIBLE);
				parent_id = parent_comment.getId();

                error_code = 3.1;
				//устанавливаем цвет в зависимости от типа пользователя
				comment_holder.getParentUserName().setTextColor(ContextCompat.getColor(context, userNameColors.get(parent_comment.getUserType())));
			}

            error_code = 4;
            //асинхронная загрузка изображения аватарки
			comment_holder.getUserIcon().setTag(R.id.tag_item_id, comment);
			new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (comment_holder.getUserIcon().getTag(R.id.tag_item_id) != comment) {
						return;
					}
					//устанавливаем загруженное изображение в качестве изображения ImageView
					if (bitmap != null) {
						comment_holder.getUserIcon().setImageBitmap(bitmap);
					} else {

						comment_holder.getUserIcon().setImageResource(R.drawable.avatar_null);
					}
				}
			}).execute(comment.getUserPhoto());

            error_code = 5;
            //устанавливаем цвет в зависимости от типа пользователя
            comment_holder.getUserName().setTextColor(ContextCompat.getColor(context, userNameColors.get(comment.getUserType())));

            error_code = 6;
            //устанавливаем нужный лайк
            comment_holder.getLikeCountIcon().setImageResource(comment.isThisL() ? R.drawable.forum_user_like : R.drawable.forum_like);

            error_code = 7;
            //сохраняем id комментария, чтобы обратиться к нему из контекстного меню

            final Long comment_id = comment.getId();
            //для корректной работы нажатия на блок поста устанавливаем собственный Listener, что обрабатывает нажатие на блок
            comment_holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu is rebuilt on each tap, so the current canModerate value and user
                    // rights apply at tap time, not at bind time.
                    PopupMenu popupMenu = new PopupMenu(context, v,
                            Gravity.RIGHT);
                    popupMenu.inflate(R.menu.popup_menu_forum_comment);

                    Menu menu = popupMenu.getMenu();

                    //если у пользователя не хватает прав, то убираем весь вкладыш, что их требуют
                    if (!canModerate || !UserSession.hasRight(4L)) {

                        menu.removeItem(R.id.menu_reply_adm);
                        menu.removeItem(R.id.menu_delete);
                        menu.removeItem(R.id.menu_ban_comment);
                        menu.removeItem(R.id.menu_ban_topic);
                        menu.removeItem(R.id.menu_ban_forum);
                    }
                    if (!canModerate) {

                        menu.removeItem(R.id.menu_reply);
                    }
                    if (!comment.isAuthor()) {

                        menu.removeItem(R.id.menu_edit);
                    }

                    //обрабатываем результат просмотра меню
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if (menuListener != null) {

                                // The comment id is the one captured at bind time, not looked up
                                // from the position.
                                menuListener.onMenuItemIdSelected(item, comment_id);
                            }

                            // Returning false leaves the click unconsumed here, after the external
                            // listener has been told.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            //устанавливаем id родительского комментария у блока выноски
            if (parent_comment != null) {

                // The reply preview becomes clickable only when the parent has a user name. Its
                // tag carries the parent comment's id.
                if (AppUtils.hasText(parent_comment.getUserName())) {

                	comment_holder.getParentBlock().setTag(R.id.tag_item_id, parent_id);
                    comment_holder.getParentBlock().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (clickListener != null) {

                                clickListener.onClick(v);
                            }
                        }
                    });
                } else {

                    comment_holder.getParentBlock().setTag(R.id.tag_item_id, null);
                    comment_holder.getParentBlock().setOnClickListener(null);
                }
            }

            //устанавливаем id комментария для обработки нажатия на лайк
            comment_holder.getLikeCountIcon().setTag(R.id.tag_item_id, comment.getId());
            //для корректной работы нажатия на блок поста устанавливаем собственный Listener, что обрабатывает нажатие на блок
            comment_holder.getLikeCountIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null) {

                        clickListener.onClick(v);
                    }
                }
            });

        } catch (Exception e) {

            this.crashLogger.emailReport(error_code, e);
        }
    }

    //onCreateViewHolder() — создаёт View комментария через CommentViewHolder
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_forum_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
            int position) {

        // The cast holds because onCreateViewHolder only creates CommentViewHolder.
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        bindComment(commentHolder, position);
        }
}
