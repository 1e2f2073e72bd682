package config

class ConfigSnapshot

class ConfigValues

class FetchOutcome
