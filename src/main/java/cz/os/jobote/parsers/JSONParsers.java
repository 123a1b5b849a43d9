/*
 * Declares the JSONParsers class, which has no members.
 */
package cz.os.jobote.parsers;

public class JSONParsers
{
}
