package webstorage

import replies.ReplyCallback

interface WebStorageHandler {
  fun deleteAllWebStorage(instanceArg: Any?, callback: ReplyCallback)
}
