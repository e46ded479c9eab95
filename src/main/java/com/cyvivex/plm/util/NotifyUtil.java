/*
 * Sends HTML mail through an SMTP host read from the "AgileNotification" ini section.
 * SendMailFromTmpl first rewrites the caller's map in place so every value becomes text: dates are
 * formatted, "#AGILE" values become links to the Agile web client, "#MULTILINE" text keeps its
 * line breaks, and nulls become empty strings. It then reads the template line by line, fills each
 * "###@key@###" marker from the map, and mails the result to the email addresses of the user
 * objects under "ANNotifyToUsrs". The three SendMail overloads lead to the first, which builds and
 * sends a single-part MIME message.
 */
package com.cyvivex.plm.util;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.NodeConstants;
import com.agile.api.UserConstants;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Send HTML Message built from the template file AgileNotificationTemplate.html
 * HTML Parameter As "###@PARAM_NAME@###"
 * Keys ending with "#AGILE" become links to Agile objects, keys ending with "#MULTILINE" keep their line breaks
 * Recipients are given as Agile User objects under "ANNotifyToUsrs"
 */
public class NotifyUtil {
	/**
	 * Both markers are four characters long; the key extraction in SendMailFromTmpl depends on
	 * this.
	 */
	private final static String RPKEY_START = "###@";
	private final static String RPKEY_END = "@###";
	private final static String SUBJECT_PREFIX = "[PLM] ";
	private final static String TEMPLATE_URL = "AgileNotificationTemplate.html";

	public static void main(String[] args) {

	}

	/**
	 * 透過MailServer發信
	 */
	public static void SendMail(String mailHost, String subject, String msgText, InternetAddress from,
			InternetAddress[] to) throws MessagingException {
		// 1) get the session object
		Properties props = new Properties();
		// Only the host is set, so the transport uses JavaMail's default port and no
		// authentication.
		props.setProperty("mail.host", mailHost);
		MimeMessage message = new MimeMessage(Session.getInstance(props));

		// The subject is encoded in Big5 while the HTML body below is declared UTF-8.
		message.setSubject(subject, "Big5");
		// 指定文字內容

		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setContent(msgText, "text/html; charset=UTF-8");

		Multipart email = new MimeMultipart();
		email.addBodyPart(textPart);

		message.setContent(email);

		message.setFrom(from);

		message.addRecipients(Message.RecipientType.TO, to);
		Transport.send(message);
	}

	/**
	 * 將收件地址轉換後透過設定檔中的MailServer發信
	 */
	public static void SendMail(String subject, String msgText, String[] mailto) throws Exception {
		// Each address string is parsed here, so a malformed address throws AddressException
		// before anything is sent.
		Ini ini = new Ini();
		InternetAddress[] iaList = new InternetAddress[mailto.length];
		for (int i = 0; i < mailto.length; i++) {
			iaList[i] = new InternetAddress(mailto[i]);
		}
		SendMail(ini.getValue("AgileNotification", "msgServer"), subject, msgText, new InternetAddress(
				ini.getValue("AgileNotification", "msgFromMail")), iaList);
	}
	public static void SendMail(String subject, String msgText, InternetAddress[] to) throws Exception {
		Ini ini = new Ini();
		SendMail(ini.getValue("AgileNotification", "msgServer"), subject, msgText, new InternetAddress(
				ini.getValue("AgileNotification", "msgFromMail")), to);
	}
	
	/**
	 * MsgContent is changed in place; callers see their values replaced with strings after the
	 * call.
	 */
	public static void SendMailFromTmpl(Map<String, Object> MsgContent, IAgileSession session) throws Exception {
		LogIt log = new LogIt("NotifyUtil");
		Iterator<Map.Entry<String, Object>> itr = MsgContent.entrySet().iterator();

		while (itr.hasNext()) { // 將信件內容需要的細節為字串放入
			Map.Entry<String, Object> entry = itr.next();

			if (AUtil.IsNotNULL(entry.getValue())) {
				// The class must be exactly Date; subclasses fail this test and fall through to
				// the key-suffix checks.
				if (entry.getValue().getClass().equals(Date.class)) { // Date to
																		// String
					MsgContent.put(entry.getKey(), AConstants.SYS_DATE_FORMAT.format(entry.getValue()));
				} else {
					if (entry.getKey().endsWith("#AGILE")) {
						IDataObject[] objects = null;
						// Accepts either one IDataObject or an array of them; a link is built for
						// each object and the links are joined with commas.
						if (entry.getValue().getClass().isArray())
							objects = (IDataObject[]) entry.getValue();
						else
							objects = new IDataObject[] { (IDataObject) entry.getValue() };

						String tmp = "";
						// The server's "Web Server URL" property is the base of each link, and
						// each link uses the object's superclass id and object id.
						String webServUrl = (String) session.getAdminInstance().getNode(NodeConstants.NODE_SERVER_LOCATION)
								.getProperty("Web Server URL").getValue();
						for (int i = 0; i < objects.length; i++)
							tmp += (i == 0 ? "" : ",") + "<a href=\"" + webServUrl + "?action=OpenEmailObject&"
									+ "classid=" + objects[i].getAgileClass().getSuperClass().getId() + "&objid="
									+ objects[i].getObjectId() + "\">" + objects[i] + "</a>";

						MsgContent.put(entry.getKey(), tmp);
					} else if (entry.getKey().endsWith("#MULTILINE")) {
						// Newlines become a break plus two spaces of indentation, and every space
						// becomes a non-breaking space so the spacing survives HTML rendering.
						MsgContent.put(
								entry.getKey(),
								entry.getValue().toString().replaceAll("\n", "<br>&nbsp;&nbsp;")
										.replaceAll(" ", "&nbsp;"));

					} else if (entry.getKey().equals("ANNotifyToUsrs")) {
						MsgContent.put(entry.getKey(), AUtil.getUsers((IDataObject[]) entry.getValue()));
					}
				}
			} else {
				// Null values become empty strings so template markers for them are cleared
				// instead of showing "null".
				MsgContent.put(entry.getKey(), "");
			}
		}

		// setting notify started
		BufferedReader in = null;
		String content = "";
		try {
			File src_tmpl = new File(TEMPLATE_URL);

			in = new BufferedReader(new FileReader(src_tmpl));

			String tmp = "";
			String rpKey = "";
			log.log("Doing replacement from Template,");
			// If the template cannot be opened, the IOException is caught below and the mail is
			// still sent with whatever content was read, possibly empty.
			while (in.ready()) {
				tmp = in.readLine().trim();
				rpKey = "";
				try {
					// Skips the start marker and takes the text up to the end marker; for example,
					// "###@ANSubject@###" gives "ANSubject". A line without markers makes
					// substring throw, and the line is then kept unchanged.
					rpKey = tmp.substring(tmp.indexOf(RPKEY_START) + RPKEY_END.length(), tmp.indexOf(RPKEY_END));
					// The key is used as a regex; the value, which must be a String, is put in as it
					// is ("$" and "\" included).
					tmp = tmp.replaceAll(RPKEY_START + rpKey + RPKEY_END, Matcher.quoteReplacement((String) AUtil.NULL(MsgContent.get(rpKey))));
				} catch (StringIndexOutOfBoundsException e) {
				}

				// Lines are trimmed above and joined with "\n", so the template's leading
				// indentation is not kept.
				content += tmp + "\n";
			}
		} catch (IOException e) {
			System.err.println("Catch IOException:" + e.getMessage());
		} finally {
			try {
				// When opening the reader failed, in is still null, and the resulting exception
				// here is swallowed.
				in.close();
			} catch (Exception e) {
			}
		}

		// Recipient addresses come from each user object's general-info email attribute.
		IDataObject[] notifylist = (IDataObject[]) MsgContent.get("ANNotifyToUsrs");
		ArrayList<InternetAddress> notifyto = new ArrayList<InternetAddress>();
		for (int i = 0; i < notifylist.length; i++)
			notifyto.add(new InternetAddress((String) notifylist[i].getValue(UserConstants.ATT_GENERAL_INFO_EMAIL)));

		// 資訊設置完成開始發信
		SendMail(SUBJECT_PREFIX + AUtil.NULL(MsgContent.get("ANSubject"), "No Subject"), content,
				notifyto.toArray(new InternetAddress[0]));
		log.log("AgileNotification.send()");
	}
}
