/*
 * Package-private enum with four states, visible only inside this package.
 */
package fensano.application.nursing.activities;

enum TranslationStatus
{
    NOT_IN_DB,
    ALREADY_TRANSLATED,
    DB_STALE,
    TRANSLATION_NEEDED
}
