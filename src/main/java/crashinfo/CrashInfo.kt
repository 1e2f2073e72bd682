package crashinfo

class BuildIdInfo(val arch: String, val libraryName: String, val buildId: String)

class FileContents(val filename: String, val contents: ByteArray)
