package model;

/**
 * One day of a 30-day plan, read from the plan assets.
 */
public class TrainingDay extends TrainingModel {
}
