package us.CysaVik.CigaretteLighter;

/**
 * Автоматически генерируемый файл. НЕ МОДИФИЦИРОВАТЬ
 *
 * Этот класс будет переписываться при каждой сборке, поэтому
 * не защищайте внесенные в него изменения.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "us.CysaVik.CigaretteLighter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 992;
  public static final String VERSION_NAME = "992.0";
}
