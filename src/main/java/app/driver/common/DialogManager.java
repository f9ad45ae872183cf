/*
 * Shows queued message dialogs one at a time on the current activity, and a background worker
 * reports dismissed non-cancelable messages as read. Messages move from pendingMessages to
 * shownMessages in dismiss. The worker sends a MsgReadRequest for the head of shownMessages, and
 * on success removeMessage drops that message from both lists. pendingMessages is guarded by this
 * object's monitor, and shownMessages by its own, which the worker shares as its queue. The static
 * show overloads build a cancelable message, enqueue it on the app's taskRunner and try to show it
 * at once.
 */
package app.driver.common;

import android.util.Log;
import android.view.View;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.json.CommandResult;
import est.driver.json.DeleteMessagesRequest;
import est.driver.json.MessageRequest;
import est.driver.json.MsgReadRequest;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DialogManager {
    /**
     * Messages waiting to be shown, in arrival order; showNext only ever shows the first.
     */
    final ArrayList<MessageRequest> pendingMessages = new ArrayList();
    /**
     * Dismissed non-cancelable messages waiting for a read report; this is also the worker's
     * queue, so every access locks this list.
     */
    final ArrayList<MessageRequest> shownMessages = new ArrayList();
    DialogManager.WorkerThread worker = null;

    public DialogManager() {
        // Each DialogManager starts its own worker thread, which runs until stop.
        this.worker = new DialogManager.WorkerThread();
        this.worker.queue = this.shownMessages;
        this.worker.running = true;
        this.worker.start();
    }

    public void stop() {
        if (this.worker != null) {
            // Only the flag is cleared; the worker leaves its loop after its current sleep of up
            // to one second.
            this.worker.running = false;
        }

        this.worker = null;
    }

    /**
     * Linear search by id that returns the first match or null.
     */
    synchronized MessageRequest findPending(long id) {
        Iterator iterator = this.pendingMessages.iterator();

        MessageRequest msg;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            msg = (MessageRequest) iterator.next();
        } while (msg.getId() != id);

        return msg;
    }

    MessageRequest findShown(long id) {
        synchronized (this.shownMessages) {
            Iterator iterator = this.shownMessages.iterator();

            MessageRequest msg;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                msg = (MessageRequest) iterator.next();
            } while (msg.getId() != id);

            return msg;
        }
    }

    synchronized void removePending(long id) {
        Iterator iterator = this.pendingMessages.iterator();

        MessageRequest msg;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            msg = (MessageRequest) iterator.next();
        } while (msg.getId() != id);

        // Only the first pending message with that id is removed.
        this.pendingMessages.remove(msg);
    }

    void removeShown(long id) {
        synchronized (this.shownMessages) {
            Iterator iterator = this.shownMessages.iterator();

            MessageRequest msg;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                msg = (MessageRequest) iterator.next();
            } while (msg.getId() != id);

            this.shownMessages.remove(msg);
        }
    }

    /**
     * Like dismiss and enqueue, this takes this object's lock before the shownMessages lock.
     */
    public synchronized void removeMessage(long id) {
        this.removePending(id);
        this.removeShown(id);
    }

    public synchronized void enqueue(MessageRequest t) {
        long id = t.getId();
        // Ids already shown and not yet reported are ignored. A pending duplicate is merged
        // through update only when the new message is non-cancelable; a cancelable duplicate is
        // dropped.
        if (this.findShown(id) == null) {
            MessageRequest msg = this.findPending(id);
            if (msg != null) {
                if (!t.cancelable) {
                    msg.update(t);
                }
            } else {
                this.pendingMessages.add(t);
                if (!t.cancelable) {
                    // Only a new non-cancelable message sets the app session state to 1.
                    ESTApp.instance.setSessionState(1);
                }

            }
        }
    }

    public synchronized void removeAll(DeleteMessagesRequest t) {
        long[] ids = t.getIds();
        // A null id array does nothing.
        if (ids != null) {
            for (long id : ids) {
                this.removePending(id);
                this.removeShown(id);
            }

        }
    }

    public synchronized void showNext() {
        ESTActivity curActivity = ESTApp.instance.getActivity();
        // Nothing is shown without an activity or with an empty queue, or while a message is
        // already visible, so only one dialog is up at a time; dismiss calls back here to show the
        // next.
        if (curActivity != null && this.pendingMessages.size() != 0) {
            if (curActivity.isMessageVisible()) {
                return;
            }

            try {
                final MessageRequest first = (MessageRequest) this.pendingMessages.get(0);
                if (first.cancelable) {
                    // The positive button dismisses and then runs positiveClickListener. The
                    // second button's listener is null only when both negativeClickListener and
                    // bodyText are null.
                    curActivity.showMessage(first.subText, first.titleText, first.detailText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.this.dismiss(first);
                            if (first.positiveClickListener != null) {
                                first.positiveClickListener.onClick(v);
                            }

                        }
                    }, first.bodyText, first.negativeClickListener == null && first.bodyText == null ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogManager.this.dismiss(first);
                            if (first.negativeClickListener != null) {
                                first.negativeClickListener.onClick(view);
                            }

                        }
                    });
                } else {
                    // A non-cancelable message shows the localized message title, its text and an
                    // OK button that only dismisses.
                    curActivity.showMessage(curActivity.getString(R.string.message_message), first.getText(), "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.this.dismiss(first);
                        }
                    }, null, null);
                }
            } catch (Exception e) {
                // If showing fails, the error is logged and the message stays first in the pending
                // queue.
                Log.e("anddr", "", e);
            }

        }
    }

    /**
     * Removes the message from pending and queues a non-cancelable one for the read report; a
     * cancelable one is simply dropped. Then it shows the next message.
     */
    synchronized void dismiss(MessageRequest t) {
        this.removePending(t.getId());
        if (!t.cancelable) {
            synchronized (this.shownMessages) {
                this.shownMessages.add(t);
            }
        }

        this.showNext();
    }

    public static boolean show(int iconRes, String title, String buttonText, String message, View.OnClickListener confirmListener, String title2, View.OnClickListener cancelListener) {
        // Requires ESTApp.instance.taskRunner to be set before any show call.
        DialogManager manager = ESTApp.instance.taskRunner;
        MessageRequest req = new MessageRequest();
        // The arguments fill subText, titleText, detailText and bodyText in order; these are
        // handed to showMessage in the same order, and the method always returns true.
        req.cancelable = true;
        req.iconRes = iconRes;
        req.subText = title;
        req.titleText = buttonText;
        req.detailText = message;
        req.positiveClickListener = confirmListener;
        req.bodyText = title2;
        req.negativeClickListener = cancelListener;
        manager.enqueue(req);
        manager.showNext();
        return true;
    }

    private static String getString(int resId) {
        return ESTApp.instance.getString(resId);
    }

    public static void show(int iconRes, int titleText, String buttonText, int message, View.OnClickListener confirmListener) {
        show(iconRes, getString(titleText), buttonText, getString(message), confirmListener, null, null);
    }

    public static void show(int iconRes, String title, String buttonText, String message, View.OnClickListener confirmListener) {
        show(iconRes, title, buttonText, message, confirmListener, null, null);
    }

    /**
     * Resource ids are turned into strings first; the overloads without a cancel listener pass
     * null for both bodyText and the cancel listener.
     */
    public static void show(int iconRes, int titleText, int message, int confirmText, View.OnClickListener confirmListener) {
        show(iconRes, getString(titleText), getString(message), getString(confirmText), confirmListener, null, null);
    }

    public static void show(int iconRes, int titleText, String buttonText, int message, View.OnClickListener confirmListener, int bodyText, View.OnClickListener cancelListener) {
        show(iconRes, getString(titleText), buttonText, getString(message), confirmListener, getString(bodyText), cancelListener);
    }

    public static void show(int iconRes, int titleText, int message, int confirmText, View.OnClickListener confirmListener, int cancelText, View.OnClickListener cancelListener) {
        show(iconRes, getString(titleText), getString(message), getString(confirmText), confirmListener, getString(cancelText), cancelListener);
    }

    class WorkerThread extends Thread {
        public ArrayList<MessageRequest> queue;
        boolean running = true;
        /**
         * Set while a read request is in flight, so at most one is outstanding; either callback
         * clears it.
         */
        boolean busy = false;

        WorkerThread() {
        }

        @Override
        public void run() {
            super.run();

            // Reports shown messages as read, one at a time, polling every second
            while(this.running) {
                if (!this.busy) {
                    synchronized(this.queue) {
                        if (this.queue.size() > 0) {
                            this.busy = true;
                            final MessageRequest msg = (MessageRequest)this.queue.get(0);
                            final long id = msg.getId();
                            MsgReadRequest req = new MsgReadRequest(id);
                            ResponseCallback cb = new ResponseCallback() {
                                @Override
                                public void onFailure() {
                                    // On failure the message stays at the head of the queue and is
                                    // retried on a later pass, about a second later.
                                    WorkerThread.this.busy = false;
                                }

                                @Override
                                public void onResponse(CommandResult response) {
                                    WorkerThread.this.busy = false;
                                    // Success removes the message from both lists, so the next
                                    // pass sends the following one.
                                    DialogManager.this.removeMessage(id);
                                }
                            };
                            ESTApp.instance.organizationController.sendCommand(req, cb);
                        }
                    }
                }

                // The sleep holds only this thread's own monitor, not the queue, so other code can
                // use shownMessages during the wait.
                synchronized(this) {
                    try {
                        sleep(1000L);
                    } catch (Exception e) {
                    }
                }
            }

        }
    }
}
