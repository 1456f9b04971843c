package se.priratia.entities.forms;

/**
 * A form template (keyed by its UUID). Its fields come with the forms issue; the network layer only parses it.
 */
public class QuestionnaireDto {
}
