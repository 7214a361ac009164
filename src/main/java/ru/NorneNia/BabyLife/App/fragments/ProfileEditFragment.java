/*
 * Lets a forum user load and then change their profile name and photo. initViews reads the user id
 * from the intent and the token from UserSession, disables input and shows an error dialog when
 * either is missing, and starts loadProfile, which fills the name and the crop view from the
 * server. A photo picked through the select button is put into the crop view. The save menu item
 * runs validateAndSave, whose cropView.crop() result reaches the crop listener. The listener
 * writes profile.jpg and calls uploadPhoto, and handleSaveResponse shows the server's message and
 * closes the activity on success. Network and error responses both end in showError, which opens
 * ActivityDialogs.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.takusemba.cropme.CropLayout;
import com.takusemba.cropme.OnCropListener;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.forum.ProfileApi;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfile;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfileResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

/**
 * Фрагмент редактирования профиля пользователя.
 * Позволяет выбрать его фотографию и указать имя.
 * Элементы пользовательского интерфейса задаются в fragment_forum_edit_profile.xml.
 */

public class ProfileEditFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private Context context;
    private ErrorReporter tracer;
    /**
     * Keeps the menu-created state across recreation; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private MenuState stateHelper;

    /**
     * Together with userId, this decides whether the profile is loaded at all and whether the
     * inputs stay enabled.
     */
    private boolean hasToken;
    private ProfileApi profileApi;

    private String token = "";
    private long userId = 0;

    private String name;
    /**
     * Becomes true when a picked image reaches the crop view or when the server's profile photo
     * loads; validateAndSave refuses to save while it is false.
     */
    private boolean photoSelected = false;

    // Элементы пользовательского интерфейса
    private CropLayout cropView;
    private TextInputLayout nameInputLayout;
    private EditText nameEdit;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Помощник по сохранению/восстановлению состояния
        stateHelper = new MenuState(getContext(), savedInstanceState);
        // Если фрагмент создан впервые, то вручную
    // указываем, что у него имеется меню
        if (!stateHelper.getMenuCreated())
            setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would not know its menu had already been set up.
        stateHelper.saveState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Основа пользовательского интерфейса
        rootView = inflater.inflate(R.layout.fragment_forum_edit_profile, null);
        context = rootView.getContext();

        // Для отладки и отчётов об ошибке
        tracer = new ErrorReporter(context);
        tracer.setClassName(239);
        tracer.setMethodName(0);  // Имена функций добавляем вручную

        initViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // This menu supplies the menu_value_save item that onOptionsItemSelected turns into
        // validateAndSave.
        menuInflater.inflate(R.menu.menu_fragment_save, menu);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initViews()
    {
        double errLocation = 1.0;
        try
        {
            // Получаем ссылки на элементы ввода
            cropView = rootView.findViewById(R.id.crop_view);
            nameInputLayout = rootView.findViewById(R.id.profile_edit_input_id);
            nameEdit = rootView.findViewById(R.id.profile_edit_edit_id);
            progressBar = rootView.findViewById(R.id.progress_bar);
            AppCompatButton selectPhotoButton = rootView.findViewById(R.id.profile_edit_select_id);

            // Assumes the inflated view's context is the hosting activity.
            Activity activity = (Activity) context;
            errLocation = 2;
            final String upId = tracer.resolveText(29);
            errLocation = 3;
            // Идентификатор пользователя
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null)
                userId = extras.getLong(upId, 0);
            errLocation = 4;

            // Токен - для авторизации на форуме
            token = UserSession.getToken();
            errLocation = 5;
            hasToken = AppUtils.hasText(token);
            // Either a missing token or a zero id produces the error dialog and disables the name
            // field and crop view; loadProfile later checks the same condition and sends no
            // request.
            if (!hasToken || userId == 0)
            {
                showError(getString(R.string.forum_profile_err));
                // Запрещаем редактировать
                nameEdit.setEnabled(false);
                cropView.setEnabled(false);
            }
            errLocation = 6;
            // Интерфейс сервисов форума
            profileApi = ApiClient.getInstance().getForumService();
            errLocation = 7;
            // Слушатель нажатий
            selectPhotoButton.setOnClickListener(this);
            // Обработчик событий при обрезке фото
            errLocation = 8;
            // Cropping starts only from validateAndSave, so onSuccess runs after the name was read
            // into the name field, and uploadPhoto sends that stored value.
            cropView.addOnCropListener(new OnCropListener()
            {
                @Override
                public void onSuccess(Bitmap bitmap)
                {
                    // The upload reads profile.jpg from disk, so it is started only after the file
                    // was written.
                    if (saveBitmap(bitmap))
                        uploadPhoto(name);
                }
                @Override
                public void onFailure(Exception e)
                {
                    SnackbarHelper snackbar = SnackbarHelper.make(context, "Ошибка обработки: " + e.getMessage());
                    snackbar.setError(true);
                    snackbar.show();
                }
            });
            errLocation = 10;
            loadProfile();
        }
        catch (Exception ex)
        {
            tracer.reportError(1, errLocation, ex);
        }
    }

    /**
     * Проверяет и запоминает данные формы. Отправляет
     * их на сервер.
     */
    private void validateAndSave()
    {
        double errLocation = 1.0;
        try
        {
            // Проверяем наличие имени
            String msg = "";
            boolean error = false;
            // Stored in the field because the crop callback later passes it to uploadPhoto.
            name = nameEdit.getText().toString();
            if (!AppUtils.hasText(name))
            {
                msg = getString(R.string.forum_user_profile_null_name);
                nameInputLayout.setError(msg);
                error = true;
            }
            errLocation = 2;
            // Both checks run before returning. For example, with an empty name and no photo, the
            // input layout shows the name message and the snackbar shows the photo message,
            // because msg is overwritten.
            if (!photoSelected)
            {
                msg = getString(R.string.forum_user_profile_null_photo);
                error = true;
            }
            errLocation = 3;
            // Информируем пользователя о найденной ошибке
            if (error)
            {
                SnackbarHelper snackbar = SnackbarHelper.make(context, msg);
                snackbar.setError(true);
                snackbar.show();
                return;
            }
            // Cropping delivers its result asynchronously to the listener registered in initViews;
            // the upload continues from there.
            cropView.crop();
        }
        catch (Exception ex)
        {
            tracer.reportError(32, errLocation, ex);
        }
    }

    /**
     * Отображает сообщение об ошибке.
     */
    private void showError(final String message)
    {
        double errLocation = 1.0;
        try
        {
           final String kName = tracer.resolveText(2);   // Тип диалогового окна
           final String kTitle = tracer.resolveText(39);
           final String kText = tracer.resolveText(33);

           errLocation = 2;

           Intent intent = new Intent(context, ActivityDialogs.class);
           // Воспользуемся универсальным диалоговым окном
           intent.putExtra(kName, 31);
           intent.putExtra(kTitle, getString(R.string.text_info_error_title));
           intent.putExtra(kText, message);
           errLocation = 3;
           startActivity(intent);
        }
        catch (Exception ex)
        {
            tracer.reportError(206, errLocation, ex);
        }
    }
    
    @Override
    public void onClick(View v) {
        double errLocation = 1.0;
        try
        {
            if (v.getId() == R.id.profile_edit_select_id)
            {
                errLocation = 2;
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                pickPhotoIntent.setType("image/*");  // Только изображения
                // The request code 20006 must match the check in onActivityResult, or the picked
                // image is ignored.
                startActivityForResult(pickPhotoIntent, 20006);
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(27, errLocation, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        double errLocation = 1.0;
        try
        {
            if (item.getItemId() == R.id.menu_value_save)
            {
                errLocation = 2;
                validateAndSave();
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(5, errLocation, ex);
        }
        // super is called for every item, including the save item, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        tracer.setMethodName(34);
        double errLocation = 1.0;
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            errLocation = 2;
            // При отмене выбора данных нет
            if (data == null) return;
            Uri selectedImage = data.getData();
            // The image is accepted only when all of these hold: it has a Uri, the request code is
            // 20006 and the result is OK.
            if (selectedImage != null && requestCode == 20006 && resultCode == Activity.RESULT_OK)
            {
                errLocation = 4;
                cropView.setUri(selectedImage);
                // Marks the photo requirement in validateAndSave as met.
                photoSelected = true;
            }
        }
        catch (Exception ex)
        {
            tracer.emailReport(errLocation, ex);
        }
    }

    /**
     * Сохраняет картинку в файл.
     * @param bitmap Битовый образ фотографии.
     * @return Удалось ли сохранить.
     */
    private boolean saveBitmap(Bitmap bitmap)
    {
        double errLocation = 1.0;
        try
        {
            File photoFolder = context.getExternalFilesDir(null);
            // mkdirs returns false when the folder already exists, so the exists check keeps that
            // case going.
            boolean success = photoFolder.mkdirs();
            if (success || photoFolder.exists())
            {
                // Сжимаем изображение
                Bitmap scaledBitmap = bitmap;
                // Only the width is tested, and the image is forced to a 768×768 square. For
                // example, 1024×768 becomes 768×768, while 600×1200 is kept as it is.
                if (bitmap.getWidth() > 768)
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 768, 768, false);

                errLocation = 2;
                // Получаем файл
                File imageFile = new File(photoFolder, "profile.jpg");
                errLocation = 3;
                try (FileOutputStream fileStream = new FileOutputStream(imageFile))
                {
                    // Written as JPEG at quality 70; try-with-resources closes the stream before
                    // true is returned.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileStream);
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(240, errLocation, ex);
            return false;
        }
    }

    /**
     * Асинхронно загружает данные пользователя с сервера.
     */
    private void loadProfile()
    {
        double errLocation = 0;
        try
        {
            // Without a token or user id no request is made, the name field stays visible and the
            // progress bar is not shown.
            if (hasToken && userId != 0)
            {
                errLocation = 1;
                // Подготовка к загрузке
                nameEdit.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
        
                // Готовим данные для отправки на сервер
                DtoRequestData request = new DtoRequestData(token, userId);
                errLocation = 2;
                Call<DtoUserProfileResult> apiCall = profileApi.getProfile(request);
                // Retrofit on Android delivers these callbacks on the main thread, so they can
                // change views directly.
                apiCall.enqueue(new Callback<DtoUserProfileResult>()
                {
                    @Override
                    public void onResponse(Call<DtoUserProfileResult> call, Response<DtoUserProfileResult> response)
                    {
                        onProfileLoaded(response);
                    }
                    @Override
                    public void onFailure(Call<DtoUserProfileResult> call, Throwable throwable)
                    {
                        // The name field is shown again here, because onUploadFailure only hides
                        // the progress bar and shows the message.
                        nameEdit.setVisibility(View.VISIBLE);
                        onUploadFailure(throwable);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(55, errLocation, ex);
        }
    }

    /**
     * Обрабатывает результаты получения данных пользователя с сервера.
     * @param response Объект с данными пользователя.
     */
    private void onProfileLoaded(Response<DtoUserProfileResult> response)
    {
        double errLocation = 1.0;
        try
        {
            // The loading state is undone first, whatever the response turns out to be.
            progressBar.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);

            // Получаем результаты
            DtoUserProfileResult result = response.body();
            if (response.isSuccessful())
            {
                // Сервер может вернуть сообщение об ошибке
                errLocation = 3;
                // A non-null error field takes priority; in that case no photo or name is applied.
                if (result != null && result.getError() != null)
                    showError(result.getError());
                else if (result != null)
                {
                    errLocation = 4;
                    DtoUserProfile profile = result.getResult();
                    // Загружаем фотографию профиля
                    errLocation = 5;
                    // The photo loads asynchronously; a null bitmap leaves the crop view and
                    // photoSelected unchanged.
                    BitmapLoadTask loadTask = new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap)
                        {
                            if (bitmap != null)
                            {
                                cropView.setBitmap(bitmap);
                                photoSelected = true;
                            }
                        }
                    });
                    loadTask.execute(profile.getPhotoUrl());  // Загружаем рисунок из сети
                    errLocation = 6;
                    // The name is set right away, before the photo load finishes.
                    nameEdit.setText(profile.getName());
                    errLocation = 7;
                    nameEdit.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                errLocation = 8;
                // The error body is parsed as JSON into the same DTO type; when neither a body nor
                // an error body exists, nothing is shown.
                if (response.errorBody() != null)
                    result = new GsonBuilder()
                            .create()
                            .fromJson(response.errorBody().string(), DtoUserProfileResult.class);
                errLocation = 9;
                if (result != null)
                    showError(result.getError());
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(203, errLocation, ex);
        }
    }

    /**
     * Асинхронно отправляет фотографию на сервер.
     */
    private void uploadPhoto(String name)
    {
        double errLocation = 1;
        try
        {
            // Готовим данные
            RequestBody requestToken = RequestBody.create(MediaType.parse("text/plain"), token);
            RequestBody requestName = RequestBody.create(MediaType.parse("text/plain"), name);
            errLocation = 2;

            File folder = context.getExternalFilesDir(null);
            errLocation = 3;

            // The same path that saveBitmap writes, so saveBitmap must succeed before this call.
            File profileFile = new File(folder, "profile.jpg");
            errLocation = 4;
            // Открываем файл для загрузки на сервер
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), profileFile);
            errLocation = 5;
            // Файл будет передаваться в составе формы
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", profileFile.getName(), requestFile);
            errLocation = 6;
            Call<DtoStringResult> apiCall = profileApi.editProfile(requestToken, requestName, body);
            // Выполняем запрос
            apiCall.enqueue(new Callback<DtoStringResult>()
            {
                @Override
                public void onResponse(Call<DtoStringResult> call, Response<DtoStringResult> response)
                {
                    // Success and error handling, including closing the screen, happen in
                    // handleSaveResponse.
                    handleSaveResponse(response);
                }
        
                @Override
                public void onFailure(Call<DtoStringResult> call, Throwable throwable)
                {
                    onUploadFailure(throwable);
                }
            });
        }
        catch (Exception ex)
        {
            tracer.reportError(242, errLocation, ex);
        }
    }

    /**
     * Сообщает об ошибке обмена данными с сервером.
     */
    private void onUploadFailure(Throwable throwable)
    {
        double errLocation = 1.0;
        try
        {
            // Serves both the profile load and the upload; hiding the progress bar here ends the
            // loading state for either.
            progressBar.setVisibility(View.GONE);
            // Сообщаем об ошибке
            errLocation = 2;
            // throwable.toString() gives the exception class followed by its message, and that
            // text becomes the dialog's text.
            showError(throwable.toString());
        }
        catch (Exception ex)
        {
            tracer.reportError(204, errLocation, ex);
        }
    }

    /**
     * Обрабатывает ответ на отправку фотографии сервером,
     * сообщает о проблемах.
     * @param response Результаты обработки на сервере.
     */
    private boolean handleSaveResponse(Response<DtoStringResult> response)
    {
        // The values 40–47 record progress; the catch reads them to choose the return value.
        double errLocation = 40;
        try
        {
            DtoStringResult result = response.body();
            if (response.isSuccessful())
            {
                errLocation = 42;
                // An error field in a successful response is shown and counts as failure, even
                // with a result present.
                if (result != null && result.getError() != null)
                {
                    showError(result.getError());
                    return false;
                }
                else if (result != null)
                {
                    errLocation = 43;
                    // Only a non-empty result text shows the toast and closes the activity; an
                    // empty result still returns true and keeps the screen open.
                    if (AppUtils.hasText(result.getResult()))
                    {
                        Toast.makeText(context, result.getResult(), Toast.LENGTH_LONG).show();
                        ((Activity) context).finish();  // Завершаем
                    }
                }
                return true;
            }
            else
            {
                errLocation = 46;
                if (response.errorBody() != null)
                    result = new GsonBuilder()
                            .create()
                            .fromJson(response.errorBody().string(), DtoStringResult.class);
     
                errLocation = 47;
                // As in onProfileLoaded, nothing is shown when no error body could be parsed.
                if (result != null)
                    showError(result.getError());
                return false;
            }
        }
        catch (Exception ex)
        {
            tracer.reportError(203, errLocation, ex);
            // Сбой до разбора ответа с ошибкой считается успешным ответом
            return errLocation < 46;
        }
    }
}
