/*
 * Declares a public class that has no fields, constants or methods.
 */
package universal.meeting.contact.utility;

public class ContactConstants {
}
