package common

/** Outcome of an operation: success, or an error with the string resource that tells it. */
sealed class OperationResult {
    class Success : OperationResult()
    class Error(val errorRes: Int) : OperationResult()
}
