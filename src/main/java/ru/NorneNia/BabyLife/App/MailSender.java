/*
 * Sends email through an authenticated SMTP session. The constructor loads the sender's display
 * name, login and password. sendMail or sendMailWithAttachments then builds a message to the
 * address in the my_email resource, and a background AsyncTask sends it and passes a status and
 * text to the callback along with the caller's request code. Before each risky step, every method
 * records a method tag and a progress number d in the ErrorReporter, so a caught exception is
 * logged with where it happened. Failures before the send are only logged; only the send's own
 * outcome reaches the callback.
 */
package ru.NorneNia.BabyLife.App;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.NorneNia.BabyLife.App.l.ResultCallback;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class MailSender {
    private String username = "";
    private String password = "";
    private String fromName = "";
    private int requestCode = 0;

    private ResultCallback callback;
    private Context context;

    private ErrorReporter logger;

    public MailSender(Context theContext, ResultCallback callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;

        context = theContext;
        logger = new ErrorReporter(context);
        logger.setClassName(140);
        logger.setMethodName(0);

        loadSettings();
    }

    /**
     * If reading fails, the fields keep their defaults and the error goes to emailReport with d
     * showing the step: 1 while reading the title, 2 while resolving the login and password.
     */
    private void loadSettings() {
        logger.setMethodName(1);

        double d = 1;
        try {
            this.fromName = context.getResources().getString(R.string.dbg_email_title);
            d = 2;
            this.username = logger.resolveText(141);
            this.password = logger.resolveText(142);

        } catch (Exception e) {
            double finalProgress = d;
            logger.emailReport(finalProgress, e);
        }
    }

    public void sendMail(String subject, String body){

		logger.setMethodName(143);

		double d = 1;

		try {
            String myEmail = context.getResources().getString(R.string.my_email);
            d = 2;
			
			Message message = buildMessage(myEmail, subject, body);

			d = 4;
			
            // The send runs on the shared thread pool, so this method returns before sending
            // finishes, and several mails may be sent at the same time.
            new SendMailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);

		} catch (Exception e) {
            double finalProgress = d;
            logger.saveRecord(logger.buildErrorReport(finalProgress, e, true));
		}
	}

    /**
     * Progress numbers start at 10 here, so a logged error can be told apart from one in sendMail,
     * which uses the same method tag.
     */
    public void sendMailWithAttachments(String subject, String body, List<String> attachments){

        logger.setMethodName(143);

        double d = 10;

        try {
            String myEmail = context.getResources().getString(R.string.my_email);
            d = 11;

            Message message = buildMessage(myEmail, subject, body);

            d = 12;

            // This multipart replaces the plain text that buildMessage set. A body with text is
            // added back as its first part so it is not lost.
            MimeMultipart multipart = new MimeMultipart();

            if (AppUtils.hasText(body)) {
                MimeBodyPart bodyPart = new MimeBodyPart();
                bodyPart.setText(body);
                d = 13;
                multipart.addBodyPart(bodyPart);
            }

            d = 14;

            // A null list throws here and is logged. An empty list sends just the body part, or an
            // empty multipart if the body has no text.
            if (attachments.size() > 0) {
                d = 15;
                attachFiles(multipart, attachments);
            }
            d = 16;
            message.setContent(multipart);

            d = 17;

            new SendMailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);

        } catch (Exception e) {
            double finalProgress = d;
            logger.saveRecord(logger.buildErrorReport(finalProgress, e, true));
        }
    }

	/**
	 * Returns null if the session or message can't be created. If a later step fails, the partly
	 * filled message is returned: a failure in setSubject (d=5) gives a message with sender and
	 * recipient but no subject.
	 */
	private Message buildMessage(String emailTo, String subject, String body) {
		
		logger.setMethodName(144);
		
		Message message = null;
		double d = 1;
		
		try {
            Session session = createSession();
            d = 2;
			
			message = new MimeMessage(session);
            d = 3;
			
			message.setFrom(new InternetAddress(username, fromName));
            d = 4;
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailTo, emailTo));
            d = 5;
			
			message.setSubject(subject);
            d = 6;
			
			message.setText(body);

		} catch (Exception e) {
            double finalProgress = d;
            logger.saveRecord(logger.buildErrorReport(finalProgress, e, true));
		}
			
		return message;
	}
	
	/**
	 * Stops at the first exception; parts added before it stay in the multipart, and the caller
	 * still sends the mail. Each part is named after the text after the last "/", so
	 * /a/b/report.txt becomes report.txt.
	 */
	private void attachFiles(Multipart multipart, List<String> filePaths) {
		
		logger.setMethodName(184);
		double d = 1;
		
		try {
			
			for (String filePath : filePaths) {
                d = 2;
				
				MimeBodyPart mimeBodyPart = new MimeBodyPart();
                d = 3;

				FileDataSource fileDataSource = new FileDataSource(filePath);
                d = 4;

				mimeBodyPart.setDataHandler(new DataHandler(fileDataSource));
				d = 5;
				mimeBodyPart.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
				d = 6;

				multipart.addBodyPart(mimeBodyPart);
			}

		} catch (Exception e) {
            logger.saveRecord(logger.buildErrorReport(d, e, true));
		}
	}
	
	/**
	 * Connects with SSL on port 465 and never falls back to a plain socket. quitwait false means
	 * the client does not wait for the reply to QUIT. The system properties babylife.smtp.host and
	 * babylife.smtp.port point host and port elsewhere (a local server); unset, smtp.mail.ru:465.
	 */
	private Session createSession() {
		
		Properties properties = new Properties();

		properties.setProperty("mail.transport.protocol", "smtp");
		String port = System.getProperty("babylife.smtp.port", "465");
		properties.setProperty("mail.host", System.getProperty("babylife.smtp.host", "smtp.mail.ru"));
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.port", port);
		properties.put("mail.smtp.socketFactory.port", port);
		properties.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		properties.put("mail.smtp.socketFactory.fallback", "false");
		// Makes the client check that the server's certificate matches mail.host.
		properties.put("mail.smtp.ssl.checkserveridentity", "true");

		properties.setProperty("mail.smtp.quitwait", "false");
		// babylife.smtp.strict=false lets a local server take the login as given.
		properties.setProperty("mail.mime.address.strict", System.getProperty("babylife.smtp.strict", "true"));

		// The authenticator reads username and password when the session asks for them, so it uses
		// whatever loadSettings stored.
		return Session.getInstance(properties, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});
	}

	/**
	 * Holds the result of one send. onPostExecute runs after doInBackground, so the callback gets
	 * status 1 with the default text, or status 0 with the exception text.
	 */
	private class SendMailTask extends AsyncTask<Message, Void, Void> {
		
		private int status = 1;
		private String resultMessage = "Сообщение отправлено";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) { callback.onResult(status, resultMessage, requestCode); }
            super.onPostExecute(aVoid);
        }

		@Override
		protected Void doInBackground(Message... messages) {

            logger.setMethodName(145);

			try {

				// Only the first message is sent; each execute in this class passes exactly one.
				Transport.send(messages[0]);
                status = 1;
			} catch (Exception e) {
				status = 0;
				resultMessage = e.toString();

                logger.saveRecord(logger.buildErrorReport(1, e, true));
			}

			return null;
		}
	}
}
