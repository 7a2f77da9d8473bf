/*
 * Converts the app's model objects to and from JSON text through one shared Gson instance. Each
 * toJson method serializes a bean or a list, and each fromJson method parses text into the target
 * class. The list variants pass a TypeToken so Gson knows the element type that erasure hides. The
 * methods keep no state beyond the shared gson, so they can be called in any order.
 */
package com.galvera.bm.vanividhyashram.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.landerix.Attachment;
import org.landerix.CalendarBean;
import org.landerix.Conversation;
import org.landerix.FeedbackBean;
import org.landerix.LeaveBean;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.Participant;
import org.landerix.Payment;
import org.landerix.RequestResponse;
import org.landerix.SettingsBean;
import org.landerix.StatusBean;
import org.landerix.Task;
import org.landerix.Verify;

/**
 * Gson instances are thread-safe, so the one static gson serves all callers; because the field is
 * public and not final, assigning a new instance changes the date handling of every conversion.
 */
public class Converter {
  // Date fields are written and read as "MMM dd, yyyy", e.g. "Jan 05, 2016". The month abbreviation
  // follows the default locale, so text written under one locale may not parse under another.
  public static Gson gson = new GsonBuilder()
          .setDateFormat("MMM dd, yyyy")
          .create();

  /**
   * A null bean serializes to the text "null", and fields that are null are left out of the output
   * under Gson's defaults.
   */
  public static   String convertVerifyToJson(Verify bean) {
    String json = gson.toJson(bean);
    return json;
  }

  /**
   * Null or empty input yields null rather than a bean, and malformed JSON makes Gson throw
   * JsonSyntaxException, which is not caught here.
   */
  public static  Verify convertJsonToVerify(String s) {
    Verify bean = gson.fromJson(s, Verify.class);
    return bean;
  }

  public static String convertVerifysToJson(ArrayList<Verify> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  /**
   * The anonymous TypeToken subclass keeps List<Verify> available at runtime; parsing with
   * ArrayList.class alone would give Gson's generic maps instead of Verify objects.
   */
  public static  ArrayList<Verify> convertJsonToArrayListOfVerify(String s) {
    Type listType = new TypeToken<List<Verify>>() {
    }.getType();
    // The cast holds because Gson builds a java.util.ArrayList for a List target; the text "null"
    // or empty input returns null instead.
    ArrayList<Verify> beans = (ArrayList<Verify>) gson.fromJson(s, listType);
    return beans;
  }

  public static   String convertSettingsToJson(SettingsBean bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static   String convertRequestResponseToJson(RequestResponse bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  RequestResponse convertJsonToRequestResponse(String s) {
    RequestResponse bean = gson.fromJson(s, RequestResponse.class);
    return bean;
  }

  public static String convertRequestResponsesToJson(ArrayList<RequestResponse> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  /**
   * Same TypeToken pattern as the Verify list; a JSON object where an array is expected makes Gson
   * throw JsonSyntaxException.
   */
  public static  ArrayList<RequestResponse> convertJsonToArrayListOfRequestResponse(String s) {
    Type listType = new TypeToken<List<RequestResponse>>() {
    }.getType();
    ArrayList<RequestResponse> beans = (ArrayList<RequestResponse>) gson.fromJson(s, listType);
    return beans;
  }


  /**
   * Date fields come back at midnight in the default time zone, because the shared pattern carries
   * no time of day.
   */
  public static   MessageBean convertJsonToMessageBean(String s) {
    MessageBean bean = gson.fromJson(s, MessageBean.class);
    return bean;
  }

  public static   String convertParticipantToJson(Participant bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static   String convertLeaveBeanToJson(LeaveBean bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static   String convertFeedBackBeanToJson(FeedbackBean bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  Participant convertJsonToParticipant(String s) {
    Participant bean = gson.fromJson(s, Participant.class);
    return bean;
  }

  public static String convertArrayListOfParticipantToJson(ArrayList<Participant> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  ArrayList<Participant> convertJsonToArrayListOfParticipant(String s) {
    Type listType = new TypeToken<List<Participant>>() {
    }.getType();
    ArrayList<Participant> beans = (ArrayList<Participant>) gson.fromJson(s, listType);
    return beans;
  }

  /**
   * Round trip: convertJsonToMsgInfo(convertMsgInfoToJson(m)) rebuilds a MsgInfo with the same
   * serializable fields, but dates keep only their day because of the "MMM dd, yyyy" format.
   */
  public static   String convertMsgInfoToJson(MsgInfo bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  MsgInfo convertJsonToMsgInfo(String s) {
    MsgInfo bean = gson.fromJson(s, MsgInfo.class);
    return bean;
  }

  public static String convertArrayListOfMsgInfoToJson(ArrayList<MsgInfo> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  ArrayList<MsgInfo> convertJsonToArrayListOfMsgInfo(String s) {
    Type listType = new TypeToken<List<MsgInfo>>() {
    }.getType();
    ArrayList<MsgInfo> beans = (ArrayList<MsgInfo>) gson.fromJson(s, listType);
    return beans;
  }

  /**
   * Parses exactly as convertJsonToArrayListOfTask does; both build the same List<Task> type.
   */
  public static  ArrayList<Task> convertJsonToArrayListOfTaskinfo(String s) {
    Type listType = new TypeToken<List<Task>>() {
    }.getType();
    ArrayList<Task> beans = (ArrayList<Task>) gson.fromJson(s, listType);
    return beans;
  }

  public static   String convertAttachmentToJson(Attachment bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  Attachment convertJsonToAttachment(String s)
  {
    Attachment bean = gson.fromJson(s, Attachment.class);
    return bean;
  }

  public static String convertArrayListOfAttachmentToJson(ArrayList<Attachment> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  /**
   * An empty JSON array "[]" gives an empty ArrayList, whereas empty text gives null, so callers
   * must check for both.
   */
  public static  ArrayList<Attachment> convertJsonToArrayListOfAttachment(String s) {
    Type listType = new TypeToken<List<Attachment>>() {
    }.getType();
    ArrayList<Attachment> beans = (ArrayList<Attachment>) gson.fromJson(s, listType);
    return beans;
  }

  public static   String convertTaskToJson(Task bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static   String convertCalendarBeanToJson(CalendarBean bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  CalendarBean convertJsonToCalendar(String s) {
    CalendarBean bean = gson.fromJson(s, CalendarBean.class);
    return bean;
  }

  public static  Task convertJsonToTask(String s) {
    Task bean = gson.fromJson(s, Task.class);
    return bean;
  }

  public static String convertArrayListOfTaskToJson(ArrayList<Task> bean) {
    String json = gson.toJson(bean);
    return json;
  }

  /**
   * JSON keys with no matching StatusBean field are ignored, and keys that are missing leave their
   * fields at default values.
   */
  public static  StatusBean convertJsonToTaskStatusBean(String s) {
    StatusBean bean = gson.fromJson(s, StatusBean.class);
    return bean;
  }

  public static  LeaveBean convertJsonToLeaveBean(String s) {
    LeaveBean bean = gson.fromJson(s, LeaveBean.class);
    return bean;
  }

  public static  ArrayList<Task> convertJsonToArrayListOfTask(String s) {
    Type listType = new TypeToken<List<Task>>() {
    }.getType();
    ArrayList<Task> beans = (ArrayList<Task>) gson.fromJson(s, listType);
    return beans;
  }

  public static  ArrayList<CalendarBean> convertJsonToArrayListOfCalendarBean(String s) {
    Type listType = new TypeToken<List<CalendarBean>>() {
    }.getType();
    ArrayList<CalendarBean> beans = (ArrayList<CalendarBean>) gson.fromJson(s, listType);
    return beans;
  }


  public static  ArrayList<LeaveBean> convertJsonToArrayListOfLeaveBean(String s) {
    Type listType = new TypeToken<List<LeaveBean>>() {
    }.getType();
    ArrayList<LeaveBean> beans = (ArrayList<LeaveBean>) gson.fromJson(s, listType);
    return beans;
  }

  /**
   * Elements come back as Payment objects; an element that is JSON null stays null in the list.
   */
  public static  ArrayList<Payment> convertJsonToArrayListOfPayment(String s) {
    Type listType = new TypeToken<List<Payment>>() {
    }.getType();
    ArrayList<Payment> beans = (ArrayList<Payment>) gson.fromJson(s, listType);
    return beans;
  }

  public static   String convertConversationToJson(Conversation bean) {
    String json = gson.toJson(bean);
    return json;
  }

  public static  Conversation convertJsonToConversation(String s) {
    Conversation bean = gson.fromJson(s, Conversation.class);
    return bean;
  }

  public static MessageBean stringFromJson(String json, MessageBean createInstance) {
    MessageBean bean = gson.fromJson(json, MessageBean.class);
    return bean;
  }

}
