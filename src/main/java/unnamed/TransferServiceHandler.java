/*
 * Runs on the given looper and routes transfer-service messages by their what code to handlers.
 * These update item state, notify the service's listeners, store result counts through
 * WifiDirectDbManager and set the session's status string. progressSteps is shared:
 * handleDownloadProgress raises it as each percent of the session's bytes arrives, and the failed
 * and canceled handlers and a completed finish reset it to 1. Item messages carry a TransferItem
 * in obj; cancel and status messages carry a session id string.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.wfdft.fts.TransferService$TimeoutType;

import java.util.ArrayList;

public class TransferServiceHandler extends Handler {
	/**
	 * Next percent threshold to report; starting at 1 makes the first report fire once 1% of the
	 * bytes has arrived.
	 */
	public int progressSteps = 1;
	public final TransferService service;

	public TransferServiceHandler(TransferService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	public void resetProgress() {
		progressSteps = 1;
	}

	/**
	 * Restarts the transport timeout of the item's session and reports the item's progress.
	 */
	public final void handleTransportStarted(Message msg) {
		// An obj that isn't a TransferItem, including null, leaves the message without effect.
		final Object target = msg.obj;
		TransferItem item = null;
		if (target instanceof TransferItem) {
			item = (TransferItem)target;
		}
		if (item != null) {
			final String key = item.getOwner().getSessionId();
			service.removeSessionTimeout(key);
			// The delay is 30000 ms from when this message is handled.
			service.scheduleSessionTimeout(
					key,
					TransferService$TimeoutType.TRANSPORT_TIMEOUT,
					30000L
			);
			handleDownloadProgress(item);
		}
	}

	/**
	 * Cancels the item of the current session; any other session is removed and marked as canceled.
	 */
	public final void handleCancelRequest(String sessionId, int reason) {
		HwWifiDirectLog.logInfo("TransferService", "handleCancelRequest ");
		// For the session being transferred, the downloader handles the cancel with the given
		// reason; a null id that isn't current does nothing.
		if (TransferService.forwardIsCurrentSession(service, sessionId)) {
			TransferService.getDownloader(service).setCancelState(reason, sessionId);
		} else if (sessionId == null) {
			return;
		} else {
			// A queued session found in the map is reported through onStarted and dropped from the
			// confirmed queue; CANCELED is set even when the id isn't in the map.
			final FtsSessionInfo canceledSession = (FtsSessionInfo) TransferService.getSessions(service).get(sessionId);
			if (canceledSession != null) {
				final SenderInfo canceledTransSession = canceledSession.getSenderInfo();
				TransferService.getSessionListener(service).onStarted(canceledTransSession);
				TransferService.forwardRemoveSessionFromConfirmedQueue(service, canceledTransSession.getSessionId());
			}
			service.setServiceTransferStatus(sessionId, "CANCELED");
		}
	}

	/**
	 * Notifies the listener each time another percent of the session's total size has been downloaded.
	 */
	public final void handleDownloadProgress(TransferItem downloadingItem) {
		// Without a current session nothing is reported and progressSteps stays as it is.
		if (TransferService.getCurrentSession(service) == null) {
			HwWifiDirectLog.logDebug("TransferService", "handleDownloadProgress mCurrentSession is null.");
			return;
		}
		final SenderInfo session = downloadingItem.getOwner();
		final long totalSize = session.getTotalBytes();
		final long downloadedSize = session.getDownloadBytes();
		// Integer division: 250 total bytes give 2 per percent, and under 100 bytes it is 0, so
		// every call then reports.
		final long eachPercentSize = totalSize / 100;

		// The item's state is set to the current session's index, which the log below prints as
		// the file index.
		downloadingItem.setState(TransferService.getCurrentSession(service).getCurrentIndex());
		// At most one step is taken per call, so a jump over several percents reports once and
		// later calls catch up one step at a time. With 1000 total bytes, step 3 needs 30
		// downloaded.
		if (downloadedSize >= eachPercentSize * progressSteps) {
			progressSteps++;
			TransferService.getListener(service).onTransferProgress(downloadingItem);
			HwWifiDirectLog.logInfo("TransferService", "handleMessage: TRANSPORT_ITEM_FOR_PROGRESS:File Name: " + downloadingItem.getName() +
					"File Index: " + downloadingItem.getState() + "File Count: " + session.getTotalCount() +
					"Download Size: " + session.getDownloadBytes()
			);
		}
	}

	public final void handleItemTransFailed(Message msg) {
		Object obj = msg.obj;
		TransferItem faultItem = null;
		if (obj instanceof TransferItem) {
			faultItem = (TransferItem)obj;
		}
		int tmpErrorId = msg.arg1;

		// Reason 6 is kept as it is; every other reason is reported as 3.
		int errorId = 3;
		if (tmpErrorId == 6) {
			errorId = 6;
		}
		HwWifiDirectLog.logInfo("TransferService", "handleItemTransFailed : failedReason=" + errorId);

		// The reason is logged before the null check, so a message without an item still leaves a
		// log line.
		if (faultItem == null) {
			HwWifiDirectLog.logDebug("TransferService", "handleItemTransFailed transfer item is null.");
			return;
		}

		final SenderInfo session = faultItem.getOwner();
		// With no stored result, the count stays at the full file count.
		int receivedCount = session.getTotalCount();
		if (TransferService.getCurrentSession(service) != null)
		faultItem.setState(TransferService.getCurrentSession(service).getCurrentIndex());

		ArrayList fileCountPointer = WifiDirectDbManager.queryTransferResults(
				session.getSessionId(), 2);

		// A stored result of type 2 has its first value subtracted from the total, floored at 0: 5
		// files and a stored 2 give 3.
		if (fileCountPointer.size() > 0 ) {
			receivedCount = session.getTotalCount() - ((Integer) fileCountPointer.get(0)).intValue();
			if (receivedCount < 0) {
				receivedCount = 0;
			}
		}

		String deviceName = session.getSenderName();
		final ReceiveResult countInfo = new ReceiveResult(
				session.getTotalCount(),
				receivedCount,
				errorId,
				2);
		WifiDirectDbManager.storeTransferCountInfo(
				session.getSessionId(), countInfo, deviceName
		);

		// After the counts are stored, the session is reported failed, marked ERROR and flagged as
		// errored on the downloader, and progress restarts at 1.
		TransferService.getListener(service).onTransferFailed(session);
		service.setServiceTransferStatus(session.getSessionId(), "ERROR");
		TransferService.getDownloader(service).setSessionStatusError(true);
		resetProgress();
	}

	public final void handleItemFinished(Message msg) {
		Object obj = msg.obj;
		TransferItem finishedItem = null;
		if (obj instanceof TransferItem) {
			finishedItem = (TransferItem)obj;
		}
		if (finishedItem == null) {
			HwWifiDirectLog.logDebug("TransferService", "handleDownloadProgress finishedItem is null.");
			return;
		}

		final SenderInfo session = finishedItem.getOwner();
		final long downloadedSize = session.getDownloadBytes();
		final long totalSize = session.getTotalBytes();
		final String sessionId = session.getSessionId();
		final int fileCount = session.getTotalCount();
		int currentIndex = 0;
		final String deviceName = session.getSenderName();
		// currentIndex stays 0 without a current session, so the complete-session branch below
		// matches fileCount only when that is 0.
		if (TransferService.getCurrentSession(service) != null) {
			currentIndex = TransferService.getCurrentSession(service).getCurrentIndex();
			finishedItem.setState(currentIndex);
		}

		// Progress is reported for every finished item, whether or not the session is complete.
		TransferService.getListener(service).onTransferProgress(finishedItem);

		// The session's result is decided only once all bytes are in; otherwise the handler just
		// readies the next item.
		if (downloadedSize == totalSize) {
			// Refresh the UI once more after a second (message 21).
			final Message mediaMessage = TransferService.getHandler(service)
					.obtainMessage(21, finishedItem);
			TransferService.getHandler(service).sendMessageDelayed(mediaMessage, 1000);
			resetProgress();
			// All files done: a finished record is stored with the total count.
			if (currentIndex == fileCount) {
				storeTransferFile(session, session.getTotalCount());
			} else {
				// Descriptions starting with importTransfer still finish on a short count, stored
				// with 1 as the first value.
				if (session.getDescription().startsWith("importTransfer")) {
					storeTransferFile(session, 1);
				} else {
					// Otherwise the missing file count, total minus currentIndex, is stored with
					// code 5: 5 files at index 3 store 2. The session then ends as failed, and the
					// return skips READY_FOR_TRANSPORT.
					ReceiveResult countInfo = new ReceiveResult(session.getTotalCount(), session.getTotalCount() - currentIndex,
							5, 2);
					WifiDirectDbManager.storeTransferCountInfo(session.getSessionId(), countInfo, deviceName);
					finishedItem.setState(currentIndex + 1);
					TransferService.getListener(service).onTransferFailed(session);
					service.setServiceTransferStatus(sessionId, "ERROR");
					return;
				}
			}
		}
		// Reached after an ordinary item finish or a complete session.
		service.setServiceTransferStatus(sessionId, "READY_FOR_TRANSPORT");
	}

	public final void handleTransportCanceled(Message msg) {
		Object obj = msg.obj;
		TransferItem itemCanceled = null;
		if (obj instanceof TransferItem) {
			itemCanceled = (TransferItem)obj;
		}
		if (itemCanceled == null) {
			HwWifiDirectLog.logDebug("TransferService", "handleTransportCanceled itemCanceled is null. ");
			return;
		}
		final SenderInfo session = itemCanceled.getOwner();
		final String sessionId = session.getSessionId();
		// Without a current session the state update is skipped, but the cancel is still reported.
		if (TransferService.getCurrentSession(service) != null) {
			itemCanceled.setState(TransferService.getCurrentSession(service).getCurrentIndex());
		}
		TransferService.getListener(service).onTransferCanceled(session);
		service.setServiceTransferStatus(sessionId, "CANCELED");
		resetProgress();
	}

	public final void storeTransferFile(SenderInfo info, int failedReason) {
		if (info == null) {
			HwWifiDirectLog.logInfo("TransferService", "storeTransferFile info is null");
			return;
		}
		// The failedReason argument goes in first, followed by 0, 0 and 2.
		ReceiveResult countInfo = new ReceiveResult(failedReason, 0, 0, 2);
		WifiDirectDbManager.storeTransferCountInfo(info.getSessionId(), countInfo, info.getSenderName());
		TransferService.getListener(service).onTransferFinished(info);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			HwWifiDirectLog.logDebug("TransferService", "handleMessage message is null");
			return;
		}
		switch (msg.what) {
			// Shows a toast for the message id carried in arg1.
			case 20: {
				final int notifyMsgId = msg.arg1;
				FileTransferUi.displayResultOnlyByToast(2, true, notifyMsgId);
				break;
			}
			// Marks the session whose id string is in obj as TRANSPORTING; other obj types are
			// ignored.
			case 99000: {
				final Object transportItem = msg.obj;
				if (transportItem instanceof String) {
					final String currentSessionId = (String)transportItem;
					service.setServiceTransferStatus(currentSessionId, "TRANSPORTING");
				}
				break;
			}
			// Item transport messages and session finish messages (99009) are handled by the
			// service itself.
			case 99001:
				TransferService.forwardHandleTransportItemMessage(service, msg);
				break;
			// Tells the session listener that the sender session in obj has stopped.
			case 99002: {
				final Object obj = msg.obj;
				if (obj instanceof FtsSessionInfo) {
					final FtsSessionInfo sessionInfo = (FtsSessionInfo)obj;
					TransferService.getSessionListener(service).onStopped(sessionInfo.getSenderInfo());
				}
				break;
			}
			// Delayed refresh posted by handleItemFinished, repeating the progress report for the
			// same item.
			case 21:
				HwWifiDirectLog.logInfo("TransferService", "handleMessage() UPDATE_UI_AGAIN ");
				final Object mediaObject = msg.obj;
				if (mediaObject instanceof TransferItem) {
					final TransferItem item = (TransferItem)mediaObject;
					TransferService.getListener(service).onTransferProgress(item);
				} else {
					HwWifiDirectLog.logInfo("TransferService", "message.obj is error");
				}
				break;

			case 99009:
				TransferService.forwardHandleSessionFinishedMessage(service, msg);
				break;

			case 99003:
				handleTransportStarted(msg);
				break;
			case 99004:
				handleItemFinished(msg);
				break;
			// arg1 carries the cancel reason passed to handleCancelRequest.
			case 99007:
				final Object requestObj = msg.obj;
				if (requestObj instanceof String) {
					final String sessionId = (String)requestObj;
					final int requestType = msg.arg1;
					handleCancelRequest(sessionId, requestType);
				}
				break;
			case 99008:
				handleTransportCanceled(msg);
				break;
			case 99005:
				handleItemTransFailed(msg);
				break;

			// Unknown codes go to the base Handler, whose handleMessage does nothing.
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
