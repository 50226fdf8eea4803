/*
 * Describes one homework item: its id, title and content, subject name, timing and counts, the
 * UserBean entries involved, attached MessageNFile files and feedback objects. Everything is plain
 * field access. The two lists start empty, while every other reference starts null, so readers
 * must treat the two groups differently.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkInfoData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String content;
    private String title;
    /**
     * attachUnDownNUm is a separate int from attachUnDownUsers; nothing here keeps it equal to
     * that list's size, so each must be set on its own.
     */
    private int attachUnDownNUm;
    private int requiredComplationTime;
    /**
     * Starts as an empty list, and getAttachUnDownUsers returns this same instance, so adding to
     * the returned list changes the bean.
     */
    private ArrayList<UserBean> attachUnDownUsers = new ArrayList<UserBean>();
    private String subjectName;
    /**
     * files also starts empty, while file below is a single MessageNFile that starts null; the two
     * are stored independently.
     */
    private ArrayList<MessageNFile> files = new ArrayList<MessageNFile>();
    private HomeworkFeedbackContentBean feedback;
    /**
     * targetUsers is a String, not a list of UserBean like attachUnDownUsers.
     */
    private String targetUsers;
    private UserBean user;
    private HomeworkFeedbackUserBean homeworkFeedbackUser;
    private MessageNFile file;
    /**
     * issueTotal, like id and requiredComplationTime, is a primitive int that reads 0 when never
     * set.
     */
    private int issueTotal;
    /**
     * parentUser is a second UserBean kept apart from user; neither is derived from the other.
     */
    private UserBean parentUser;

    public UserBean getParentUser() {
        return parentUser;
    }

    public void setParentUser(UserBean parentUser) {
        this.parentUser = parentUser;
    }

    public HomeworkFeedbackContentBean getFeedback() {
        return feedback;
    }

    public void setFeedback(HomeworkFeedbackContentBean feedback) {
        this.feedback = feedback;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRequiredComplationTime() {
        return requiredComplationTime;
    }

    public void setRequiredComplationTime(int requiredComplationTime) {
        this.requiredComplationTime = requiredComplationTime;
    }

    public MessageNFile getFile() {
        return file;
    }

    public void setFile(MessageNFile file) {
        this.file = file;
    }

    public int getAttachUnDownNUm() {
        return attachUnDownNUm;
    }

    public void setAttachUnDownNUm(int attachUnDownNUm) {
        this.attachUnDownNUm = attachUnDownNUm;
    }

    public ArrayList<UserBean> getAttachUnDownUsers() {
        return attachUnDownUsers;
    }

    public void setAttachUnDownUsers(ArrayList<UserBean> attachUnDownUsers) {
        this.attachUnDownUsers = attachUnDownUsers;
    }

    public String getTargetUsers() {
        return targetUsers;
    }

    public void setTargetUsers(String targetUsers) {
        this.targetUsers = targetUsers;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getIssueTotal() {
        return issueTotal;
    }

    public void setIssueTotal(int issueTotal) {
        this.issueTotal = issueTotal;
    }

    public HomeworkFeedbackUserBean getHomeworkFeedbackUser() {
        return homeworkFeedbackUser;
    }

    public void setHomeworkFeedbackUser(HomeworkFeedbackUserBean homeworkFeedbackUser) {
        this.homeworkFeedbackUser = homeworkFeedbackUser;
    }

    public ArrayList<MessageNFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<MessageNFile> files) {
        this.files = files;
    }
}
