package tallavex;

/** The bytes of an image (a camera shot) waiting to be loaded as the picture. */
class ImageImport
{
  /**
   * Static, so the bytes stay referenced until the field is set again.
   */
  static byte[] imageBytes;
}
