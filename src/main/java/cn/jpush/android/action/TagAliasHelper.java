/*
 * Checks and forwards tag and alias requests for push registration, and reports each outcome
 * either through a caller's callback or through a broadcast. handleRequest is the app-facing
 * entry: it gets a request id, parks the callback in PendingCallbackManager under that id and
 * hands the alias and tags to ServiceInterface. sendTagAliasRequest handles the service side of a
 * request held in a Bundle. It applies a shared rate limit, checks the alias, the tags and their
 * size, then sends a JSON message through a TagAliasRequestSender or broadcasts an error code.
 * filterTags and joinTags apply the same per-tag check and the same 1000-tag cap.
 */
package cn.jpush.android.action;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.protocol.TagAliasRequest;
import cn.jpush.android.PushConstants;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasCallbackHolder;
import cn.jpush.android.api.TagAliasErrorCode;
import cn.jpush.android.util.JPushLogger;
import cn.jpush.android.util.NetworkChecker;
import cn.jpush.android.util.StringValidator;
import cn.jpush.android.service.PendingCallbackManager;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagAliasHelper {
	/**
	 * Holds 25 entries filled by the static block. Index 2 is used as the log tag by every method.
	 */
	private static final String[] lookupStrings;

	/**
	 * Timestamps of accepted requests, kept to at most 10 by checkRateLimit. It is assigned only
	 * once every slot of lookupStrings has been filled.
	 */
	private static ConcurrentLinkedQueue<Long> recentRequestTimes;

	// Decodes the XOR-masked lookup strings one after another.
	static {
		String[] strings = new String[25];
		String pieces = "";
		int opCode = -1;
		int stringLen = 0;
		l60 : while (true) {
			char[] decoded = pieces.toCharArray();
			int decodeLen = decoded.length;
			int x = 0;
			boolean stillDecoding = decodeLen <= 1;
			while (true) {
				if (stillDecoding) {
					int y = x;
					while (true) {
						char b = decoded[x];
						int keyIndex = y % 5;
						decoded[x] = (char) (b ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex
								!= 3 ? 119
								: 113 : 31
								: 71 : 47));
						y++;
						if (decodeLen != 0) {
							break;
						}
						x = decodeLen;
					}
					x = y;

					stillDecoding = false;
				} else {
					if (decodeLen <= x) {
						String s = new String(decoded);

						String intern = s.intern();

						// opCode picks the next slot. The first pass (opCode -1) takes the default
						// branch and fills slot 0, and each case n fills slot n+1. Case 23 fills
						// slot 24, then publishes the array and creates the queue.
						switch (opCode) {
							case 0:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 2;
								opCode = 1;
								continue l60;
							case 1:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 3;
								opCode = 2;
								continue l60;
							case 2:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 4;
								opCode = 3;
								continue l60;
							case 3:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 5;
								opCode = 4;
								continue l60;
							case 4:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 6;
								opCode = 5;
								continue l60;
							case 5:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 7;
								opCode = 6;
								continue l60;
							case 6:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 8;
								opCode = 7;
								continue l60;
							case 7:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 9;
								opCode = 8;
								continue l60;
							case 8:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 10;
								opCode = 9;
								continue l60;
							case 9:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 11;
								opCode = 10;
								continue l60;
							case 10:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 12;
								opCode = 11;
								continue l60;
							case 11:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 13;
								opCode = 12;
								continue l60;
							case 12:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 14;
								opCode = 13;
								continue l60;
							case 13:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 15;
								opCode = 14;
								continue l60;
							case 14:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 16;
								opCode = 15;
								continue l60;
							case 15:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 17;
								opCode = 16;
								continue l60;
							case 16:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 18;
								opCode = 17;
								continue l60;
							case 17:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 19;
								opCode = 18;
								continue l60;
							case 18:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 20;
								opCode = 19;
								continue l60;
							case 19:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 21;
								opCode = 20;
								continue l60;
							case 20:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 22;
								opCode = 21;
								continue l60;
							case 21:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 23;
								opCode = 22;
								continue l60;
							case 22:
								strings[stringLen] = intern;
								pieces = "";
								stringLen = 24;
								opCode = 23;
								continue l60;
							case 23:
								strings[stringLen] = intern;
								lookupStrings = strings;
								recentRequestTimes = new ConcurrentLinkedQueue<Long>();
								break l60;
							default:
								strings[stringLen] = intern;
								pieces = "";
								opCode = 0;
								stringLen = 1;
								continue l60;
						}
					}
					stillDecoding = true;
				}
			}
		}
	}

	/**
	 * Returns null for null input and the same set for an empty one. Otherwise it builds a new
	 * insertion-ordered set of the non-empty tags that pass isValidTag, logging each rejected tag,
	 * and stops once 1000 have been kept. The warning fires whenever the count reaches 1000, even
	 * if no tags were left over.
	 */
	public static Set<String> filterTags(Set<String> tags) {
		int count = 0;
		if (tags == null) {
			return null;
		} else if (tags.isEmpty()) {
			return tags;
		} else {

			Set<String> filteredTags = new LinkedHashSet<String>();
			Iterator<String> iterator = tags.iterator();
			while (iterator.hasNext()) {
				String tag = iterator.next();
				if (!TextUtils.isEmpty(tag) && StringValidator.isValidTag(tag)) {
					int count2 = count + 1;
					filteredTags.add(tag);
					count = count2;
					if (count2 >= 1000) {
						break;
					}
				} else {
					JPushLogger.errorAlways(lookupStrings[2], lookupStrings[1] + tag);
				}
			}

			if (count >= 1000) {
				JPushLogger.warnAlways(lookupStrings[2], lookupStrings[0]);
			}

			return filteredTags;
		}
	}

	/**
	 * Calls the callback on the calling thread, passing the holder's alias and tags. It does
	 * nothing when the holder or its callback is null.
	 */
	private static void dispatchResult(int errorCode, TagAliasCallbackHolder holder) {
		if (holder != null && holder.callback != null) {
			holder.callback.gotResult(errorCode, holder.alias, holder.tags);
		}
	}

	/**
	 * Carries the error code and request id as extras under the push category. Any Throwable from
	 * sending is logged and swallowed, so callers never see a failure.
	 */
	private static void sendResultBroadcast(Context context, int errorCode,
			long requestId) {
		try {
			Intent intent = new Intent();
			intent.addCategory(PushConstants.category);
			intent.setAction(lookupStrings[6]);
			intent.putExtra(lookupStrings[9], errorCode);
			intent.putExtra(lookupStrings[7], requestId);
			context.sendBroadcast(intent);
		} catch (Throwable error) {
			JPushLogger.warnAlways(lookupStrings[2], lookupStrings[8] + error.getMessage());
		}
	}

	/**
	 * The checks run in a fixed order and the first failure broadcasts its code and returns: rate
	 * limit, alias, tags, both empty, then byte size. A request missing an id uses 0.
	 */
	public static void sendTagAliasRequest(Context context, Bundle args,
			TagAliasRequestSender requestSender) {
		String alias = args.getString(lookupStrings[19]);
		ArrayList<String> tagArrayList = args.getStringArrayList(lookupStrings[11]);
		long requestId = args.getLong(lookupStrings[21], 0);
		Set tags = tagArrayList != null ? new HashSet<String>(tagArrayList) : null;
		long requestTime = System.currentTimeMillis();
		// The rate limiter records this request's time before validation, so requests that later
		// fail validation still use up the window.
		if (!checkRateLimit(requestTime)) {
			JPushLogger.warn(lookupStrings[2], lookupStrings[20]);
			sendResultBroadcast(context, TagAliasErrorCode.TOO_FREQUENT, requestId);
			return;
		} else {
			int aliasValidationResult;
			// An empty alias is non-null, so it still goes through checkAlias.
			if (alias != null) {
				aliasValidationResult = StringValidator.checkAlias(alias);
				if (aliasValidationResult != 0) {
					JPushLogger.debug(lookupStrings[2],
							lookupStrings[16] + alias
									+ lookupStrings[23]);
					sendResultBroadcast(context, aliasValidationResult, requestId);
					return;
				}
			}

			if (tags != null) {
				aliasValidationResult = StringValidator.checkTags(tags);
				if (aliasValidationResult != 0) {
					JPushLogger.debug(lookupStrings[2], lookupStrings[17]);
					sendResultBroadcast(context, aliasValidationResult, requestId);
					return;
				}
			}

			// An empty set joins to "", so it passes the both-empty check and is sent as an empty
			// tags value. A non-empty set whose tags all fail isValidTag joins to null.
			String tags2 = joinTags(tags);
			if (alias == null && tags2 == null) {
				JPushLogger.errorAlways(lookupStrings[2], lookupStrings[22]);
				sendResultBroadcast(context, TagAliasErrorCode.EMPTY_ALIAS_AND_TAGS, requestId);
				return;
			} else {
				if (tags2 != null) {
					int tagLen = 0;
					if (!TextUtils.isEmpty(tags2.replaceAll("", ""))) {
						tagLen = 0 + tags2.getBytes().length;
					}

					JPushLogger.verbose(lookupStrings[2],
							lookupStrings[13] + tagLen);
					boolean valid;
					// The limit is inclusive: a joined string of exactly 7000 bytes is accepted
					// and 7001 is rejected with TAGS_TOO_LONG.
					if (tagLen <= 7000) {
						valid = true;
					} else {
						valid = false;
					}

					if (!valid) {
						sendResultBroadcast(context, TagAliasErrorCode.TAGS_TOO_LONG,
								requestId);
						JPushLogger.warnAlways(lookupStrings[2], lookupStrings[18]);
						return;
					}
				}

				JPushLogger.debug(lookupStrings[2],
						lookupStrings[12] + alias
								+ lookupStrings[14] + tags2);
				JSONObject jsonObject = new JSONObject();

				try {
					if (alias != null) {
						jsonObject.put(lookupStrings[19], alias);
					}

					if (tags2 != null) {
						jsonObject.put(lookupStrings[11], tags2);
					}

					String message = jsonObject.toString();
					TagAliasRequest tagRequest = new TagAliasRequest(requestId,
							JCoreInterface.getAppKey(), message);
					// Neither a missing sender nor a JSONException produces a result broadcast;
					// both are only logged.
					if (requestSender == null) {
						JPushLogger.error(lookupStrings[2], lookupStrings[15]);
					} else {
						// The request id travels inside the request so the response can be matched
						// to it; 20000 is passed as the sender's timeout argument.
						requestSender.send(tagRequest, 20000);
					}
				} catch (JSONException jsonError) {
					JPushLogger.warn(lookupStrings[2],
							lookupStrings[10] + jsonError.getMessage());
				}

			}
		}
	}

	public static void handleRequest(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		// A null context fails fast. An offline device is only logged in debug mode and never
		// blocks the request.
		if (context == null) {
			throw new IllegalArgumentException(lookupStrings[3]);
		} else {
			if (JCoreInterface.getDebugMode() && !NetworkChecker.isConnected(context)) {
				JPushLogger.debug(lookupStrings[2], lookupStrings[5]);
			}

			// The holder is built before the state checks, so the early-failure paths can report
			// through the same callback.
			TagAliasCallbackHolder holder = new TagAliasCallbackHolder(alias, tags,
					callback, System.currentTimeMillis());
			int errorCode;
			if (ServiceInterface.isPushStopped(context)) {
				errorCode = TagAliasErrorCode.PUSH_STOPPED;
			} else {
				// An Application is used as-is, otherwise its application context is taken, so the
				// callback manager and the service never hold a short-lived context.
				Context appContext = context instanceof Application ? context : context
						.getApplicationContext();

				if (PushConstants.isReady(appContext)) {
					long requestId = JCoreInterface.getNextRid();
					// The holder is registered under the new id only when there is a callback, so
					// requests without one leave no pending entry.
					if (holder.callback != null) {
						PendingCallbackManager.getInstance().addCallback(Long.valueOf(requestId),
								holder);
					}

					JPushLogger.info(lookupStrings[2],
							lookupStrings[4] + requestId);
					PendingCallbackManager.getInstance()
							.init(appContext);
					ArrayList taglist = tags != null ? new ArrayList(tags) : null;
					ServiceInterface.setAliasAndTags(appContext, alias, taglist, requestId);
					// On the success path the callback is not called here; the holder stays in
					// PendingCallbackManager keyed by requestId.
					return;
				}

				errorCode = TagAliasErrorCode.NOT_READY;
			}

			// PUSH_STOPPED and NOT_READY are reported at once on the caller's thread.
			dispatchResult(errorCode, holder);
		}
	}

	// Rejects a request when the last 10 requests all fell within 10 seconds.
	private static boolean checkRateLimit(long requestTime) {
		// A rejected call is not recorded, so repeated rejected calls do not push the window
		// forward. Example: with times 0, 1000 … 9000 queued, a call at 9500 sees 9500 - 0 <=
		// 10000 and is rejected. A call at 10001 drops 0, appends 10001 and is accepted.
		if (recentRequestTimes.size() >= 10) {
			Long firstRequestTime = recentRequestTimes.element();
			if (requestTime - firstRequestTime.longValue() <= 10000) {
				return false;
			}

			// This trims the queue down to 9 so that the offer below brings it back to 10.
			while (recentRequestTimes.size() >= 10) {
				recentRequestTimes.poll();
			}
		}

		recentRequestTimes.offer(requestTime);
		return true;
	}

	/**
	 * Returns null for a null set and "" for an empty one. Otherwise it joins only the non-empty
	 * tags that pass isValidTag, up to 1000, in the set's iteration order, and logs each rejected
	 * tag. The result is null if none pass.
	 */
	public static String joinTags(Set<String> tags) {
		if (tags == null) {
			return null;
		} else if (tags.isEmpty()) {
			return "";
		} else {
			int i = 0;
			String tagString = null;
			Iterator<String> iterator = tags.iterator();

			while (iterator.hasNext()) {
				String tag = iterator.next();
				if (!TextUtils.isEmpty(tag) && StringValidator.isValidTag(tag)) {
					if (tagString != null) {
						tag = tagString + "" + tag;
					}

					tagString = tag;
					++i;
					if (i >= 1000) {
						break;
					}
				} else {
					JPushLogger.errorAlways(lookupStrings[2],
							lookupStrings[24] + tag);
				}
			}

			return tagString;
		}
	}
}
