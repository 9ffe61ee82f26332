package ai.ling.luka.app.repo.entity

/**
 * No fields: serialises to {}.
 */
class Empty
