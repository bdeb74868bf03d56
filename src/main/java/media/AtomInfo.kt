package media

import java.util.UUID

/**
 * What parsePssh reads from a PSSH box.
 */
class AtomInfo {
    /**
     * All fields stay null or 0 until parsePssh fills them.
     */
    var uuid: UUID? = null
    var version: Int = 0
    var data: ByteArray? = null
    var keyIds: Array<UUID>? = null
}
