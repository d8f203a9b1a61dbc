/*
 * Sends a message text to the recipients chosen in the attached view and reports the outcome back
 * to that view. sendMessage records the text and retrySend reuses it, so a retry should follow a
 * send. Both build the same RxJava pipeline: it filters and converts recipients on an io thread,
 * checks them, creates the thread and then delivers on the Android main thread. Results go to
 * handleSendResult and failures to handleSendError, and both return early when no view is
 * attached. The two State fields are kept across recreation by the state library.
 */
package com.evernote.sharing;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.MessageSyncService;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.CollectionUtil;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
import app.message.Attachment2;
import app.message.Message2;
import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MessageSendPresenter extends TiPresenter {


    public static final int INITIAL_ATTEMPT_STATE = 0;

    /**
     * Chooses the privileges a send grants: 1 gives modify, 2 gives full access and anything else
     * gives read; onAttachView also passes this value to the view's setMessageCount.
     */
    @com.evernote.android.state.State
    int mPrivilegeLevel;

    @com.evernote.android.state.State
    String mLastAttemptedMessageText;

    private final MessageSender sharingService;
    private final MessageSyncService.AttachmentInfo messageSyncCallback;
    private final String notebookGuid;
    private final NetworkUtils shareHelper;


    public MessageSendPresenter(final Logger2 logger, final MessageSender sharingService,
                                final MessageSyncService.AttachmentInfo messageSyncCallback, NetworkUtils shareHelper, @Nullable final String notebookGuid) {
        this.sharingService = sharingService;
        this.messageSyncCallback = messageSyncCallback;
        this.notebookGuid = notebookGuid;
        this.shareHelper = shareHelper;
    }

    @Override
    protected void onAttachView(@NonNull final TiView view) {
        final SharingPresenterView sharingView = (SharingPresenterView) view;
        super.onAttachView(sharingView);

        sharingView.setMessageCount(mPrivilegeLevel);
    }

    /**
     * The built pipeline is a Maybe. If a filter drops the recipient list, it completes empty and
     * neither consumer runs, so the view gets no callback.
     */
    public void sendMessage(String messageText) {
        mLastAttemptedMessageText = messageText;
        buildSendObservable(messageText, null)
                .subscribe(successConsumer, errorConsumer);
    }


    /**
     * Retries sending the last attempted message after a recipient failure.
     */
    public void retrySend(MessageSender.RecipientException exception) {

        // Passing the exception makes isNewSend false, so the ParticipantValidatePredicate step is
        // skipped and the exception reaches ThreadCreateFunction. The text is whatever sendMessage
        // last stored, or null if it has not run and no state was restored.
        buildSendObservable(mLastAttemptedMessageText, exception)
                .subscribe(successConsumer, errorConsumer);

    }

    public int getRepositoryState() {
        return sharingService.getMaxMessageBodySize();
    }

    /**
     * Kept as fields so every send and every retry shares the same two handlers.
     */
    private Consumer<Message2> successConsumer = new Consumer<Message2>() {
        @Override
        public void accept(Message2 message) throws Exception {
            handleSendResult(MessageSendPresenter.this, message);
        }
    };

    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            MessageSendPresenter.this.handleSendError(throwable);
        }
    };

    private void handleSendError(Throwable throwable) {
        SharingPresenterView view = (SharingPresenterView) getView();
        if (view == null) {
            return;
        }

        // Only these two exception types reach the view; any other error stops here.
        if (throwable instanceof MessageSender.RecipientException) {
            view.setCallback((MessageSender.RecipientException) throwable);
        } else if (throwable instanceof MessageSender.ValidationException) {
            view.setSelectionListener((MessageSender.ValidationException) throwable);
        }
    }

    static void handleSendResult(final MessageSendPresenter presenter, Message2 result) {

        SharingPresenterView view = (SharingPresenterView) presenter.getView();
        if (view == null) {
            return;
        }

        // Three outcomes: with attachments and an unreachable network, the view shows permissions
        // for the first attachment; with attachments otherwise, it completes with the message id;
        // a null result or one with no attachments completes with id 0 and null.
        if (result != null && !CollectionUtil.isEmpty(result.getAttachments())) {

            if (presenter.shareHelper.isNetworkUnreachable()) {
                Attachment2 firstAttachment2 = result.getAttachments().get(0);
                view.showPermissions(firstAttachment2);
            } else {
                view.onMessageSendComplete(result.getId(), result);
            }

        } else {
            view.onMessageSendComplete(0, null);
        }
    }

    private io.reactivex.Maybe<Message2> buildSendObservable(String messageText, MessageSender.RecipientException exception) {
        final SharingPresenterView view = (SharingPresenterView) getView();
        // With no view attached the list is empty, and the pipeline still runs with no recipients.
        final List recipientList = view != null ? view.getRecipients() : Collections.emptyList();

        SharePrivilege permission = SharePrivilege.READ_NOTE;
        NotebookPrivilegeLevel startingClearance = NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
        // Example: mPrivilegeLevel 2 gives FULL_ACCESS for both the note and the notebook, while 0
        // or 5 keep the READ_NOTE and READ_NOTEBOOK_PLUS_ACTIVITY defaults.
        switch (mPrivilegeLevel) {
            case 1:
                permission = SharePrivilege.MODIFY_NOTE;
                startingClearance = NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                break;
            case 2:
                permission = SharePrivilege.FULL_ACCESS;
                startingClearance = NotebookPrivilegeLevel.FULL_ACCESS;
                break;
            default:
                break;
        }

        final boolean isNewSend = exception == null;
        // A separate list, so the Flowable and ParticipantCheckPredicate work on the same
        // recipients even if the view's list changes later.
        ArrayList recipients = new ArrayList<>(recipientList);

        // These steps match
        // Flowable.fromIterable(recipients).filter(...).map(...).subscribeOn(Schedulers.io()); the
        // third FlowableSubscribeOn argument is the same flag that subscribeOn sets.
        Flowable recipientFlowable = RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.flowable.FlowableFromIterable<>(recipients));
        Flowable filteredFlowable = RxJavaPlugins.onAssembly(
                new io.reactivex.internal.operators.flowable.FlowableFilter<>(recipientFlowable, new RecipientIdFilter(sharingService)));
        Flowable participantFlowable = RxJavaPlugins.onAssembly(
                new FlowableMap<>(filteredFlowable, new RecipientConverter(sharingService)));

        //in the background
        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        Flowable backgroundFlowable = RxJavaPlugins.onAssembly(
                new FlowableSubscribeOn<>(participantFlowable, scheduler, !(participantFlowable instanceof FlowableCreate)));

        // toList gathers the converted participants into one Single list, and filter turns it into
        // a Maybe that is empty when ParticipantCheckPredicate rejects the list.
        io.reactivex.Maybe sendMessageObservable = RxJavaPlugins.onAssembly(new FlowableToListSingle<>(backgroundFlowable))
                .filter(new ParticipantCheckPredicate(sharingService, recipients, messageSyncCallback, isNewSend));

        if (isNewSend) {
            sendMessageObservable = sendMessageObservable.filter(
                    new ParticipantValidatePredicate(sharingService, messageSyncCallback, notebookGuid));
        }

        // Everything above runs on io threads; observeOn moves the success or error call to the
        // main thread, where the consumers touch the view.
        return sendMessageObservable
                //create new thread
                .map(new ThreadCreateFunction(sharingService, exception, messageText, messageSyncCallback, permission, startingClearance))

                .subscribeOn(Schedulers.io())

                // 在主线程
                .observeOn(AndroidSchedulers.mainThread());
    }

}
