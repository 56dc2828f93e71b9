/*
 * Maps a fixed integer index to one of seven property keys. It reads that key from
 * BaseConfig.properties on every call instead of caching it, so later changes to the properties
 * show through. The companion holds one prebuilt instance per key.
 */
package app.di

import com.ixreren.vb68.data.BaseConfig

// Reads one AES setting from BaseConfig's properties, chosen by index.
class AesPropertyLookup(private val index: Int) : () -> Any? {
  override fun invoke():
      Any? =
      when (index) {
        0 -> BaseConfig.properties.getProperty("aes.iv")
        1 -> BaseConfig.properties.getProperty("aes.key")
        2 -> BaseConfig.properties.getProperty("aes.url")
        3 -> BaseConfig.properties.getProperty("aes.url1")
        4 -> BaseConfig.properties.getProperty("aes.url2")
        5 -> BaseConfig.properties.getProperty("aes.url3")
        else -> BaseConfig.properties.getProperty("aes.url4")
      }

  companion object {
    val ivLookup: () -> Any? = AesPropertyLookup(0)
    val keyLookup: () -> Any? = AesPropertyLookup(1)
    val urlLookup: () -> Any? = AesPropertyLookup(2)
    val url1Lookup: () -> Any? = AesPropertyLookup(3)
    val url2Lookup: () -> Any? = AesPropertyLookup(4)
    val url3Lookup: () -> Any? = AesPropertyLookup(5)
    /**
     * Index 6 has no branch of its own and reaches aes.url4 through the else arm, as would any
     * index above 5 or below 0.
     */
    val url4Lookup: () -> Any? = AesPropertyLookup(6)
  }
}
